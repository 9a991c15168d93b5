package root;

import com.fenmero.shadow.black.BlackShadow;

import java.io.File;

/**
 * The plug-in root: the directory under the host's files dir that holds the installed APKs and
 * the plug-in manager's state file.
 */
public final class PluginRoot {
    public static final String DIR = "shadow";
    private static final PluginRoot INSTANCE = new PluginRoot();

    public static PluginRoot instance() {
        return INSTANCE;
    }

    public File dir() {
        return new File(BlackShadow.getContext().getFilesDir(), DIR);
    }

    // Usable when the directory exists (or can be made) and can be written.
    public boolean isUsable() {
        File dir = dir();
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
