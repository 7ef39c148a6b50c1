package com.weldenor;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
