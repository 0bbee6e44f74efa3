package de.sytevel.games.obnetra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
