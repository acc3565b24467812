package com.cyrafen;

import android.os.Bundle;

/**
 * The launcher activity: the ad library's start and callbacks come from MasterActivity, and its
 * layout holds the banner's container.
 */
public class MainActivity extends MasterActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold R.id.adView, the banner container that the tests look up.
		setContentView(R.layout.activity_main);
	}
}
