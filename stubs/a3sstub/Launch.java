package a3sstub;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zaltaro.SplashActivity;

/**
 * The start, not a test: runs the app in its host as a user starts it. It starts the A3S server
 * stand-in on its default port with the sample project and the content server stand-in, then
 * SplashActivity (with -Durl=... as VIEW data when given), runs until the screen settles, prints
 * every visible text and writes target/screen.png.
 * Run: mvn -q test -Dtest=Launch [-Durl=a3s://127.0.0.1:7000] [-Dproject=another/project.properties]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch {
    @Test
    public void run() throws Exception {
        try (A3sServer a3s = new A3sServer(A3sServer.DEFAULT_PORT,
                new File(System.getProperty("project", "stubs/sample/project.properties")));
             ContentServer content = new ContentServer(0, new File("stubs/content"))) {
            content.useAsProxy();
            // An Android launcher adds FLAG_ACTIVITY_NEW_TASK, and a link reaches an activity
            // through the manifest's intent filters. Here the component is named directly and no
            // flags are set.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
            String url = System.getProperty("url", "");
            if (url.isEmpty()) {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            } else {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
            }
            AppHost host = new AppHost();
            host.start(intent);
            System.out.println("==== screen: " + host.top().getClass().getSimpleName() + " ====");
            for (String text : host.texts()) System.out.println(text);
            File png = new File("target/screen.png");
            host.screenshot(png);
            System.out.println("==== screenshot: " + png.getPath() + " ====");
        }
    }
}
