// Stand-in for Xamarin.Forms' FormsAppCompatActivity, the Forms host activity whose managed part is
// not here: a plain androidx FragmentActivity with the constructors the app's activity calls.
package crc643f46942d9dd1fff9;

import androidx.fragment.app.FragmentActivity;

public class FormsAppCompatActivity extends FragmentActivity {
    public FormsAppCompatActivity() {
        super();
    }

    public FormsAppCompatActivity(int contentLayoutId) {
        super(contentLayoutId);
    }
}
