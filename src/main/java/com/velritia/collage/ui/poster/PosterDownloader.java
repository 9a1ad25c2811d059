package com.velritia.collage.ui.poster;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velritia.collage.model.EResType;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import analytics.Analytics;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Loads poster configs one by one or in batches, reusing posters already held by
 * PosterInfoManager. The counters are instance state on the singleton, so two overlapping batches
 * share and reset them.
 */
public class PosterDownloader {

    private static PosterDownloader instance;

    private int successCount = 0;
    private int failCount = 0;
    private int totalCount = 1;

    private Observable<TPhotoComposeInfo> loadInfoObservable(TPhotoComposeInfo poster) {

        Observable<TPhotoComposeInfo> posterLoadObservable = Observable.create(new ObservableOnSubscribe<TPhotoComposeInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<TPhotoComposeInfo> emitter) throws Exception {

                // A poster already held locally is emitted at once and skips the download.
                TPhotoComposeInfo localPoster = PosterInfoManager.getInstance().findPosterById(poster.resId);
                if (localPoster != null) {
                    // 本地存在
                    emitter.onNext(localPoster);
                    emitter.onComplete();
                } else {
                    downloadPoster(poster, new SingleDownloadListener() {

                        @Override
                        public void onSuccess(TPhotoComposeInfo poster) {
                            // A download counts as valid only with a positive resId and an
                            // EResType.NETWORK type; anything else is reported as a parse failure.
                            if (poster == null || poster.resId <= 0 || poster.getResType() != EResType.NETWORK) {
                                emitter.onError(new Throwable("download parse failed"));
                            } else {
                                emitter.onNext(poster);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onFailed(TPhotoComposeInfo poster) {
                            emitter.onError(new Throwable("download failed"));
                        }

                    });
                }
            }

        })
                .F5(Schedulers.c())
                .X3(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, TPhotoComposeInfo>() {
                    @Override
                    public TPhotoComposeInfo apply(Throwable throwable) throws Exception {
                        // Errors turn into an empty TPhotoComposeInfo rather than ending the
                        // stream. The batch counts it as a failure through its resId check, so one
                        // bad poster does not stop the others.
                        return new TPhotoComposeInfo();
                    }
                });

        return posterLoadObservable;
    }


    public static PosterDownloader getInstance() {
        if (instance == null) {
            synchronized (PosterDownloader.class) {
                if (instance == null) {
                    instance = new PosterDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the poster zip from Firebase Storage at poster.zipUrl, with a 5 MB cap (5242880
     * bytes). Files larger than that arrive through the failure listener.
     */
    public void downloadPoster(final TPhotoComposeInfo poster, final SingleDownloadListener listener) {
        if (poster != null && !TextUtils.isEmpty(poster.zipUrl)) {
            ConfigManager.getInstance().getStorage().getReference()
                    .child(poster.zipUrl).getBytes(5242880L)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            try {
                                TPhotoComposeInfo info = PosterConfigParser.loadPosterInfo(bytes, poster.resId);
                                if (info != null) {
                                    // A parsed poster is added at the front of the local list and
                                    // archived before the listener hears of success.
                                    PosterInfoManager.getInstance().addPosterFirst(info);
                                    if (listener != null) {
                                        listener.onSuccess(info);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed(poster);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onFailed(poster);
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (listener != null) {
                        listener.onFailed(poster);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(poster);
            }
            // A missing poster or an empty zipUrl is also logged to analytics; the rid is "null"
            // when there is no poster.
            Analytics.logEvent("PosterDownloadError", "rid", poster == null ? "null" : String.valueOf(poster.resId));
        }
    }

    public void downloadPosters(final List<TPhotoComposeInfo> posters, final DownloadListener listener) {

        // A null or empty list fails at once with a null list, and no counters are reset.
        if (posters == null || posters.size() == 0) {
            if (listener != null) {
                listener.onFailed(null);
            }
            return;
        }

        totalCount = posters.size();
        successCount = 0;
        failCount = 0;

        Observable.fromIterable(posters).h2(new Function<TPhotoComposeInfo, ObservableSource<TPhotoComposeInfo>>() {
            @Override
            public ObservableSource<TPhotoComposeInfo> apply(TPhotoComposeInfo photoComposeInfo) throws Exception {

                return loadInfoObservable(photoComposeInfo);

            }
        }).onErrorReturn(new Function<Throwable, TPhotoComposeInfo>() {
            @Override
            public TPhotoComposeInfo apply(Throwable throwable) throws Exception {
                return new TPhotoComposeInfo();
            }
        }).F5(Schedulers.c())
                .X3(AndroidSchedulers.mainThread())
                .U1(new Consumer<TPhotoComposeInfo>() {
                    @Override
                    public void accept(TPhotoComposeInfo posterInfo) throws Exception {
                        LogUtil.log("doOnNext rid = " + posterInfo.resId);
                        // A result counts as success only with a positive resId and when isLocal()
                        // holds.
                        if (posterInfo.resId <= 0 || !posterInfo.isLocal()) {
                            failCount++;
                        } else {
                            successCount++;
                        }
                        // totalCount is set from a non-empty list before this point, so the 10
                        // guards only against division by zero. Progress is the success fraction:
                        // for example, 3 successes of 4 posters gives 0.75.
                        if (totalCount == 0) {
                            totalCount = 10;
                        }
                        if (listener != null) {
                            listener.onProgress(posterInfo, (float) successCount * 1f / (float) totalCount);
                        }
                    }
                })
                .U6()
                .W0(new Consumer<List<TPhotoComposeInfo>>() {
                    @Override
                    public void accept(List<TPhotoComposeInfo> downloadList) throws Exception {

                        LogUtil.log("downloadList size = " + downloadList.size() + " infoListSize = " + posters.size());
                        // The batch completes only if every poster succeeded. Otherwise the
                        // listener gets the original input list, not the results.
                        if (successCount == posters.size()) {
                            if (listener != null) {
                                listener.onCompleted(downloadList);
                            }

                        } else {
                            if (listener != null) {
                                listener.onFailed(posters);
                            }
                        }

                    }
                });

    }


    public interface SingleDownloadListener {

        void onFailed(TPhotoComposeInfo poster);

        void onSuccess(TPhotoComposeInfo posterInfo);
    }

    public interface DownloadListener {

        void onFailed(List<TPhotoComposeInfo> infoList);

        void onProgress(TPhotoComposeInfo posterInfo, float progress);

        void onCompleted(List<TPhotoComposeInfo> infoList);
    }

}
