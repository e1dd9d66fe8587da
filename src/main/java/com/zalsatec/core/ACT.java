package com.zalsatec.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that the game's activities inherit all from: it connects SYS to itself.
 */
public class ACT extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SYS.log("ACT onCreate");
		SYS.set_ctx(this);
		SYS.set_act(this);
	}
}
