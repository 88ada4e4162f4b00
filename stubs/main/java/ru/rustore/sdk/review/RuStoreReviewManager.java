// Stand-in for the RuStore review SDK's RuStoreReviewManager: prepares a review flow and shows it; the contexts it was shown in are kept in shown.
package ru.rustore.sdk.review;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.core.tasks.Task;

public class RuStoreReviewManager {
    public static final List<Context> shown = new ArrayList<>();

    private final Context context;

    RuStoreReviewManager(Context context) {
        this.context = context;
    }

    public static void reset() {
        shown.clear();
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.post(ReviewInfo::new);
    }

    public Task<Void> launchReviewFlow(ReviewInfo info) {
        return Task.post(() -> {
            shown.add(context);
            return null;
        });
    }
}
