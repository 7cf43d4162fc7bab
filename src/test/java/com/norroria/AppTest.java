package com.norroria;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.norroria.deals.api.RFDeal;
import com.norroria.deals.bean.Deal;
import com.norroria.deals.fragment.DealsFragment;
import com.norroria.home.Home;
import com.norroria.stub.DealsApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the deals API stand-in on the endpoint's port, and resets
 * what stays static between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static DealsApi api;
    private static File served;

    @Before
    public void resetStatics() throws Exception {
        for (String[] field : new String[][]{{"com.norroria.persistence.DatabaseManager", "instance"}, {"com.norroria.Norroria", "restAdapter"}, {"com.squareup.picasso.Picasso", "singleton"}}) {
            Field staticField = Class.forName(field[0]).getDeclaredField(field[1]);
            staticField.setAccessible(true);
            staticField.set(null, null);
        }
        serve(DealsApi.DEALS);
    }

    /**
     * Has the deals API stand-in answer from these deals.
     */
    protected static void serve(File deals) throws Exception {
        if (api == null || !deals.equals(served)) {
            stopApi();
            api = new DealsApi(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint)).getPort(), deals).start();
            served = deals;
        }
    }

    protected static void stopApi() {
        if (api != null) {
            api.stop();
            api = null;
        }
    }

    /**
     * A file of the first count deals that the stand-in serves by default.
     */
    protected static File firstDeals(int count) throws IOException {
        JsonArray all = new JsonParser().parse(new String(Files.readAllBytes(DealsApi.DEALS.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray some = new JsonArray();
        for (int i = 0; i < count; i++) {
            some.add(all.get(i));
        }
        File file = File.createTempFile("deals", ".json");
        Files.write(file.toPath(), some.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Home's tab at this position, once it is shown and its first load is done.
     */
    protected static DealsFragment tab(Home home, int position) throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        DealsFragment tab = (DealsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(() -> tab.getView().findViewById(android.R.id.progress).getVisibility() == View.GONE);
        return tab;
    }

    /**
     * The deal with this id, as the app reads it from the deals API.
     */
    protected static Deal deal(int dealId) throws InterruptedException {
        List<Deal> answer = new ArrayList<>();
        Norroria.restAdapter().create(RFDeal.class).get(new Callback<Deal[]>() {
            @Override
            public void success(Deal[] deals, Response response) {
                answer.addAll(Arrays.asList(deals));
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        waitFor(() -> !answer.isEmpty());
        // The stand-in gives its deals oldest first, which is in the order of their ids.
        return answer.get(dealId - 1);
    }

    protected static ListView list(DealsFragment tab) {
        return tab.getView().findViewById(R.id.deals_list);
    }

    protected static List<Deal> listed(DealsFragment tab) {
        List<Deal> deals = new ArrayList<>();
        for (int i = 0; i < list(tab).getAdapter().getCount(); i++) {
            deals.add((Deal) list(tab).getAdapter().getItem(i));
        }
        return deals;
    }

    /**
     * Runs the main looper until done, as the deals API answers on its own threads.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
