/*
 * A Fragment that only inflates fragment_first_page, passing false so that the fragment framework
 * attaches the view itself.
 */
package com.mitatec.g_link;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FirstPage extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_first_page, container, false);
		
	}

}
