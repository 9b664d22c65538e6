/*
 * A fragment that declares no state of its own and leaves refreshViews empty.
 */
package com.quasatix.anytime.fragments;

import com.quasatix.anytime.app.TAFragment;

public class TASpeakersDetailFragment extends TAFragment {

	@Override
	public void refreshViews() {
	}

}
