package core.env.app.config;

/**
 * The flavour this build is: the full softphone.
 */
public final class AppBuildConfig {
    public static final AppFlavor flavor = AppFlavor.PRO;
}
