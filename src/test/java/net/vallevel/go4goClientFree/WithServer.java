package net.vallevel.go4goClientFree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GoServer;
import stubserver.Launch;

/** Tests of the app against the stand-in server, which each test starts on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    protected GoServer server;
    private HttpServer other;

    /** Each test is a new process of the app: its singletons start anew, then the server. */
    @Before
    public void startServer() throws Exception {
        ReflectionHelpers.setStaticField(NetworkManager.class, "instance", null);
        GamesDatabaseHelper database = ReflectionHelpers.getStaticField(GamesDatabaseHelper.class, "instance");
        if (database != null) {
            database.close();
        }
        ReflectionHelpers.setStaticField(GamesDatabaseHelper.class, "instance", null);
        server = new GoServer(Paths.get("stubs/server/data"));
        server.start(0);
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        if (other != null) {
            other.stop(0);
        }
    }

    /** Restarts the server on the first games and players of its data, as a smaller service. */
    protected void serveFirst(int games, int players) throws IOException {
        Path data = Files.createTempDirectory("data");
        for (String name : new String[] {"games.tsv", "players.tsv", "tournaments.tsv"}) {
            List<String> lines = Files.readAllLines(Paths.get("stubs/server/data", name));
            int keep = name.equals("games.tsv") ? games : name.equals("players.tsv") ? players : lines.size() - 1;
            Files.write(data.resolve(name), lines.subList(0, keep + 1));
        }
        server.stop();
        server = new GoServer(data);
        server.start(0);
        server.useAsProxy();
    }

    /** Points the app's HTTP at another service, which gives this body to every request. */
    protected void answerAll(String body) throws IOException {
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
    }

    /** Touches a shown row of a list with a finger, as a person taps it. */
    protected static void touch(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the activity that the given one started last, as Android does. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Launch.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher, picks a drawer item and gives the activity that it starts. */
    protected static <T extends Activity> T fromDrawer(int item, Class<T> type) throws Exception {
        Go4GoActivity start = (Go4GoActivity) Launch.launch();
        NavigationView drawer = start.findViewById(R.id.nav_view);
        start.onNavigationItemSelected(drawer.getMenu().findItem(item));
        return follow(start, type);
    }

    /** Taps a row of a game list once its thumbnail is shown, as a person does. */
    protected static View tapGame(Go4GoActivity activity, int position) throws InterruptedException {
        ListView games = activity.findViewById(R.id.gameList);
        rows(games, 20);
        View row = games.getChildAt(position);
        Launch.await(() -> ((ImageView) row.findViewById(R.id.boardThumbnail)).getDrawable() != null);
        games.performItemClick(row, position, position);
        return row;
    }

    /** Waits for a list's rows and gives them as the adapter holds them. */
    protected static List<String> rows(ListView list, int atLeast) throws InterruptedException {
        Launch.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() >= atLeast);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }
}
