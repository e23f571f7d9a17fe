// Stand-in for androidx.appcompat.app.ActionBar (appcompat, not served here): only the members this project calls.
// Hands on to the framework android.app.ActionBar of the activity.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar frameworkBar;

    ActionBar(android.app.ActionBar frameworkBar) {
        this.frameworkBar = frameworkBar;
    }

    public void hide() {
        frameworkBar.hide();
    }
}
