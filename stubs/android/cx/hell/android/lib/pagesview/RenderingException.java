// Stand-in for the cx.hell PDF viewer library: cx.hell.android.lib.pagesview.RenderingException, a page that
// could not be rendered.
package cx.hell.android.lib.pagesview;

public class RenderingException extends Exception {

    public RenderingException(String message) {
        super(message);
    }
}
