package android.support.v7.a;

/**
 * Stand-in for the support library's action bar (served only as an AAR): hands on to the
 * framework's android.app.ActionBar.
 */
public class a {

    private final android.app.ActionBar bar;

    a(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home button as up. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Sets the title. */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
