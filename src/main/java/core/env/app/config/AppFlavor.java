package core.env.app.config;

/**
 * The product flavours the code can be built as.
 */
public enum AppFlavor {
    PRO, LITE, AVIATION, GODIRECT, FALCONTALK, SKYLARAS
}
