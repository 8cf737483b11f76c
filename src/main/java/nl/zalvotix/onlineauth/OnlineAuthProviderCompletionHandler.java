package nl.zalvotix.onlineauth;

public interface OnlineAuthProviderCompletionHandler {
    void onFailure(int reason);

    void onSuccess(String sessionToken);
}
