// Stand-in for the app's photoview.PhotoViewAttacher (not served under this package): hands on to the served uk.co.senab.photoview 1.2.4.
package photoview;

import android.widget.ImageView;

public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {
    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
