/*
 * Groups the callback interfaces that the API methods hand to their Volley listeners. Each pairs a
 * success method, which receives the response as a string plus an image id or request id, with an
 * error method that receives a message string.
 */
package co.lorderix.lorderix.api;

public class ImageProcessingCallback {
    public interface uploadImageDataCallbacks {
        void uploadImageDataCallbacksSuccess(String response, long imageId);
        void uploadImageDataCallbacksError(String error);

    }

    public interface getResultCallbacks {
        void getResultCallbacksSuccess(String result, String requestId);
        void getResultCallbacksError(String error);

    }

    public interface downloadQuestionsCallbacks {

        void downloadQuestionsCallbacksSuccess(String result, String requestId);

        void downloadQuestionsCallbacksError(String error);

    }

    public interface sendFeedBackCallbacks {

        void sendFeedBackCallbacksSuccess(String result, String requestId);

        void sendFeedBackCallbacksError(String error);

    }

    public interface uploadImageData900x900Callbacks {
        void uploadImageDataCallbacks900x900Success(String response, String requestId);
        void uploadImageDataCallbacks900x900Error(String error);

    }


}
