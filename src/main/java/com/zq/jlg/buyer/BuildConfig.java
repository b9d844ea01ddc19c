package com.zq.jlg.buyer;

public final class BuildConfig {
	  public final static boolean DEBUG = Boolean.parseBoolean(null);

}
