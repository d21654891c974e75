package co.lorderix.lorderix.api;

public class ImageProcessingCallback {
    public interface uploadImageDataCallbacks {
        void uploadImageDataCallbacksSuccess(String requestID, long imageId);
        void uploadImageDataCallbacksError(String requestID);

    }

    public interface getResultCallbacks {
        void getResultCallbacksSuccess(String result, String imageRequestId);
        void getResultCallbacksError(String requestId);

    }

    public interface downloadQuestionsCallbacks {

        void downloadQuestionsCallbacksSuccess(String result, String imageRequestId);

        void downloadQuestionsCallbacksError(String requestId);

    }

    public interface sendFeedBackCallbacks {

        void sendFeedBackCallbacksSuccess(String result, String imageRequestId);

        void sendFeedBackCallbacksError(String requestId);

    }

    public interface uploadImageData900x900Callbacks {
        void uploadImageDataCallbacks900x900Success(String requestID, String imagePath);
        void uploadImageDataCallbacks900x900Error(String requestID);

    }


}
