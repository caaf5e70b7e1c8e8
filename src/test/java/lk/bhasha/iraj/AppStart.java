/*
 * Draws MainActivity at a fixed 400dp by 800dp xhdpi configuration with native graphics, so the
 * decor view renders real pixels, and saves a PNG once the audio feed and the first track title
 * have loaded.
 */
package lk.bhasha.iraj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import lk.bhasha.iraj.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as the device (not a test; README: mvn test -Dtest=AppStart): the
 * replacement server runs, the manifest's Application and launcher MainActivity are created and the
 * main looper runs until the audio tab has loaded; then the window is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.boot();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView audio = activity.findViewById(R.id.recycler_view_fragment_audio_feed);
        // A non-zero item count and then a non-empty title show that data arrived; drawing earlier
        // would capture an empty screen.
        Host.idleUntil("the audio tab", () -> audio.getAdapter().getItemCount() > 0);
        Host.idleUntil("the first track", () -> ((TextView) activity.findViewById(R.id.tv_audio_title_component_media_player)).length() > 0);

        View decor = activity.getWindow().getDecorView();
        // At xhdpi, 2 pixels per dp, the 400dp by 800dp screen is 800 by 1600 pixels, the most the
        // decor can measure.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The main screen: " + png.getAbsolutePath());
    }
}
