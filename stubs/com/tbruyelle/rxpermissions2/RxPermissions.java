// Stand-in for RxPermissions 0.9 for RxJava 2 (not served by any registry).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for Android runtime permissions: request emits true when all of them are granted. Permissions already granted
 * answer at once; the others are asked for by the small RequestActivity, which must be declared in the manifest.
 */
public class RxPermissions {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final ConcurrentHashMap<Integer, PublishSubject<Boolean>> PENDING = new ConcurrentHashMap<>();
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= 23) {
                for (String p : permissions) {
                    if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(p);
                    }
                }
            }
            if (missing.isEmpty()) {
                return Observable.just(true);
            }
            int id = NEXT_ID.incrementAndGet();
            PublishSubject<Boolean> answer = PublishSubject.create();
            PENDING.put(id, answer);
            context.startActivity(new Intent(context, RequestActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("id", id)
                    .putExtra("permissions", missing.toArray(new String[0])));
            return answer;
        });
    }

    /** A window-less activity that shows the system permission dialog and reports its answer. */
    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> answer = PENDING.remove(getIntent().getIntExtra("id", 0));
            if (answer != null) {
                answer.onNext(granted);
                answer.onComplete();
            }
            finish();
        }
    }
}
