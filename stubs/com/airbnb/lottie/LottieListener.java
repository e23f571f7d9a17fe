// Stand-in for com.airbnb.lottie.LottieListener (Lottie, not served here): the result callback (here: load failure).
package com.airbnb.lottie;

public interface LottieListener<T> {
    void onResult(T result);
}
