/*
 * Exercises the utility classes: zip entries added one by one, the two encryption round trips,
 * bitmap scaling to the thumbnail size, and EventCar's delivery of messages on the main looper.
 */
package dornefen.utilib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

import dornefen.utilib.utils.io.FileUtils;
import dornefen.utilib.utils.io.ZipUtils;
import dornefen.utilib.utils.msg.EventCar;
import dornefen.utilib.utils.msg.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipHoldsTheFileUnderItsEntry() throws Exception {
        File a = folder.newFile("a.txt"), b = folder.newFile("b.txt"), zip = new File(folder.getRoot(), "a.zip");
        FileUtils.write(a, "内容".getBytes());
        FileUtils.write(b, "b".getBytes());
        // Both adds go to the same zip, so the second must keep the first's entry; an entry name
        // need not match the file name.
        ZipUtils.addFile(a, "dir/a.txt", zip);
        ZipUtils.addFile(b, "b.txt", zip);
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertArrayEquals("内容".getBytes(), FileUtils.read(zipFile.getInputStream(zipFile.getEntry("dir/a.txt"))));
            assertArrayEquals("b".getBytes(), FileUtils.read(zipFile.getInputStream(zipFile.getEntry("b.txt"))));
        }
    }

    @Test
    public void encryptedTextComesBack() {
        EncrytUtils utils = new EncrytUtils();
        // restore gives back bytes rather than a String, so its result is compared with the
        // input's getBytes().
        assertArrayEquals("a你好".getBytes(), utils.restore(utils.encrypt("a你好")));
        String numbers = utils.encryptIntString("a你好");
        // Each byte becomes four characters; under UTF-8 the input is 1 + 3 + 3 = 7 bytes, which
        // gives 28 characters.
        assertEquals("a你好".getBytes().length * 4, numbers.length());
        assertEquals("a你好", utils.restoreStringFromInt(numbers));
    }

    @Test
    public void thumbnailAndResizeStayWithinTheThumbnailSize() throws Exception {
        BitmapUtils utils = new BitmapUtils();
        Bitmap big = Bitmap.createBitmap(800, 1600, Bitmap.Config.ARGB_8888);
        Bitmap small = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        File bigFile = folder.newFile("big.png"), smallFile = folder.newFile("small.png");
        try (FileOutputStream out = new FileOutputStream(bigFile)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(smallFile)) {
            small.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap thumbnail = utils.thumbnail(bigFile);
        // An 800 by 1600 image comes back halved, 400 by 800, while 200 by 100 is already small
        // enough and keeps its size.
        assertArrayEquals(new int[]{400, 800}, new int[]{thumbnail.getWidth(), thumbnail.getHeight()});
        thumbnail = utils.thumbnail(smallFile);
        assertArrayEquals(new int[]{200, 100}, new int[]{thumbnail.getWidth(), thumbnail.getHeight()});

        // resizeBitmap applies the same limit to a Bitmap already in memory.
        Bitmap resized = utils.resizeBitmap(big);
        assertArrayEquals(new int[]{400, 800}, new int[]{resized.getWidth(), resized.getHeight()});
        resized = utils.resizeBitmap(small);
        assertArrayEquals(new int[]{200, 100}, new int[]{resized.getWidth(), resized.getHeight()});
        // With a limit of 0 the bitmap comes back at full size rather than shrunk to nothing.
        resized = new BitmapUtils(0).resizeBitmap(big); // a width read before layout
        assertArrayEquals(new int[]{800, 1600}, new int[]{resized.getWidth(), resized.getHeight()});
    }

    @Test
    public void eventCarDeliversToItsMethodOnTheMainLooper() {
        final ArrayList<Object> delivered = new ArrayList<>();
        EventCar car = new EventCar(new Method() {
            @Override
            public void run(Message msg) {
                delivered.add(msg.what);
                delivered.add(Looper.myLooper());
            }
        });
        Message message = Message.obtain();
        message.what = 7;
        car.sendMsg(message);
        // sendMsg only posts the message; the method runs once the main looper is idled, and it
        // runs on that looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, delivered.get(0));
        assertSame(Looper.getMainLooper(), delivered.get(1));
    }
}
