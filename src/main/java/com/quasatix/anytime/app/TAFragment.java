package com.quasatix.anytime.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.utils.ImageLoader;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.TAWebServiceConstants;
import com.quasatix.anytime.web.model.DedicationBanner;
import com.quasatix.anytime.web.model.TADedicationBannerModel;
import com.ixrivia.app.R;

/**
 * Base of the app's pages. Each page rebuilds its views from its data in refreshViews, and may
 * show the service's dedication banner.
 */
public abstract class TAFragment extends Fragment {

    public abstract void refreshViews();

    /**
     * Loads the dedication banner into the page's imageViewDedBanner2. A page without that view
     * shows no banner, nor does a page already left; a failed request hides it.
     */
    public void showDedicationBanner(View argView) {
        final ImageView imageViewDedBanner = (ImageView) argView.findViewById(R.id.imageViewDedBanner2);
        if (imageViewDedBanner == null || getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDialog", false);
        new TAPOSTWebServiceAsyncTask(getActivity(), bundle, new TAListener() {

            @Override
            public void onTaskFailed(Bundle argBundle) {
                imageViewDedBanner.setVisibility(View.GONE);
            }

            @Override
            public void onTaskCompleted(Bundle argBundle) {
                String resultString = argBundle.getString("LISTENER_BUNDLE_STRING");
                // The page may have been left while the request ran.
                if (!isAdded() || TextUtils.isEmpty(resultString)) {
                    return;
                }
                try {
                    TADedicationBannerModel banner = new Gson().fromJson(resultString, TADedicationBannerModel.class);
                    DedicationBanner first = banner.getDedicationBanner().get(0);

                    // pick the banner image for the screen density
                    int density = getResources().getDisplayMetrics().densityDpi;
                    String url;
                    if (density <= DisplayMetrics.DENSITY_MEDIUM) {
                        url = first.getImagelow();
                    } else if (density >= DisplayMetrics.DENSITY_XXHIGH) {
                        url = first.getImagehigh();
                    } else {
                        url = first.getImagemed();
                    }

                    new ImageLoader(getActivity()).displayRoundedCornersImage(url, imageViewDedBanner, true);
                    imageViewDedBanner.setVisibility(View.VISIBLE);
                } catch (JsonSyntaxException e) {
                    onTaskFailed(null);
                } catch (NullPointerException e) {
                    onTaskFailed(null);
                } catch (IndexOutOfBoundsException e) {
                    onTaskFailed(null);
                }
            }
        }, TAWebServiceConstants.TA_API_GET_BANNER, "{}").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
}
