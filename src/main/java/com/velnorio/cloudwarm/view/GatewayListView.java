package com.velnorio.cloudwarm.view;

/**
 * Receives the results of GatewayListPresenter. The int arguments are positions in the user's
 * gateway list.
 */
public interface GatewayListView {

    void onGatewaysSynced();

    void showSyncError(int errorCode, boolean direct);

    /**
     * A gateway was bound; deviceId is the id of the new gateway.
     */
    void onGatewayBound(String deviceId);

    void showBindError(int errorCode, boolean direct);

    void onGatewayLoaded();

    void showLoadError(int errorCode, boolean direct);

    void onGatewayRenamed(int position);

    void showRenameError(int errorCode, boolean direct);

    void onGatewayDeleted(int position);

    void showDeleteError(int errorCode, boolean direct);

    void onImageDownloaded(int position, String imagePath);

    void showDownloadError(int errorCode, boolean direct);
}
