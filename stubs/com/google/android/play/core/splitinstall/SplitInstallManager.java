// Stand-in for com.google.android.play.core.splitinstall.SplitInstallManager (Play Core is not
// served). The app only obtains a manager; none of its requests is made.
package com.google.android.play.core.splitinstall;

public interface SplitInstallManager {
}
