package com.dravavel.book.publicmenu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
