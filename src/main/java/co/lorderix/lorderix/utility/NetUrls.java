/*
 * Endpoint URLs for the app's services, built by concatenation when the class loads. Changing
 * base_url later leaves the derived URLs unchanged.
 */
package co.lorderix.lorderix.utility;

public class NetUrls {
    public static String base_url = "https://rest.service.example:8080/";

    public static String upload = base_url + "upload";

    public static String downloadQuestions = base_url + "questions";
    public static String result = base_url + "result";
    public static String feedback = base_url + "feedback";

    public static String uploadCropped900x900ImageUrl ="https://service.example/api/v1/cdn/upload/android";


}
