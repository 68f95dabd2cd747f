package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.birbit.android.jobqueue.Job;
import com.github.vivchar.rendererrecyclerviewadapter.ItemModel;
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;

import contentserver.ContentServer;

import net.ralvavan.noe.activity.MainActivity_;
import net.ralvavan.noe.client.ApiClient;
import net.ralvavan.noe.client.service.NoeService;
import net.ralvavan.noe.model.entity.video.VideoItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared set-up of the app tests: the content server stand-in on the port of the app's api_base_url setting, and
 * MainActivity_ started as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ContentServer server;
    protected MainActivity_ activity;

    /** Starts the server once per test class, on the port that the app's api_base_url setting names. */
    @Before
    public void startServer() {
        if (server == null) {
            server = ContentServer.start(port());
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    protected static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
    }

    protected void startApp() {
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper (and lets the job and network threads work) until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for: " + what);
    }

    /** Picks an entry of the main navigation, as a tap in the drawer does. */
    protected void navigate(int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment currentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for the list to show at least count rows and returns the row at position. */
    protected static View row(RecyclerView list, int position, int count) {
        waitUntil("rows in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of the row's view with that id. */
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays the view out at screen width, tall enough to bind every row. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 4000);
    }

    /**
     * Runs the job with its request answered at once, on this thread, by a success carrying body (null: none): for
     * answers that the content server stand-in does not give.
     */
    @SuppressWarnings("unchecked")
    protected static void runAnswered(Job job, Object body) throws Throwable {
        InvocationHandler call = (proxy, method, args) -> {
            if (method.getName().equals("enqueue")) {
                ((Callback<Object>) args[0]).onResponse((Call<Object>) proxy, Response.success(body));
            }
            return false;
        };
        NoeService service = (NoeService) Proxy.newProxyInstance(NoeService.class.getClassLoader(),
                new Class<?>[]{NoeService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class}, call));
        Field client = job.getClass().getSuperclass().getDeclaredField("client");
        client.setAccessible(true);
        client.set(job, new ApiClient() {
            @Override
            public NoeService getService() {
                return service;
            }
        });
        job.onRun();
    }

    /**
     * Binds the shown row at position to a copy of its item without a thumbnail (the server's items all have one),
     * then to its item again, as a recycled row is bound: the row's picture goes, and the title's place comes back.
     */
    protected static void assertRowRecycledWithoutThumbnail(RecyclerView list, int position, int titleId) {
        View row = row(list, position, position + 1);
        ImageView image = row.findViewById(R.id.item_image);
        waitUntil("the row's thumbnail", () -> image.getDrawable() != null);
        String place = place(row.findViewById(titleId));
        RendererRecyclerViewAdapter adapter = (RendererRecyclerViewAdapter) list.getAdapter();
        List<ItemModel> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItem(i));
        }
        List<ItemModel> withoutThumbnail = new ArrayList<>(items);
        VideoItem item = NoeApp.getDb().copyFromRealm((VideoItem) items.get(position));
        item.setThumbnail(null);
        withoutThumbnail.set(position, item);
        adapter.setItems(withoutThumbnail);
        adapter.bindViewHolder(list.getChildViewHolder(row), position);
        assertNull(image.getDrawable());
        adapter.setItems(items);
        adapter.bindViewHolder(list.getChildViewHolder(row), position);
        assertEquals(place, place(row.findViewById(titleId)));
    }

    /** The view's left constraint and margin. */
    private static String place(View view) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        return params.leftToLeft + " " + params.leftToRight + " " + params.leftMargin;
    }

    protected ActivityController<MainActivity_> controller;

    /** What the app's event handlers threw (the bus catches it) while the test is registered on the bus. */
    protected final List<Throwable> handlerErrors = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(SubscriberExceptionEvent event) {
        handlerErrors.add(event.throwable);
    }

    /** Destroys the started activity and its fragments, so that they leave the (static) event bus before the next test. */
    @After
    public void destroyApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
