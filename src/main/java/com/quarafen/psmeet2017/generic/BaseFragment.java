package com.quarafen.psmeet2017.generic;

import android.app.Fragment;

/** The type of every screen that the event activity shows in its fragment area. */
public class BaseFragment extends Fragment {
}
