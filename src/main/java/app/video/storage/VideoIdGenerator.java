package app.video.storage;

public class VideoIdGenerator {
    /**
     * For type 2 and objId 15 this gives "video_now2_15".
     */
    public static String buildVideoId(int type,int objId){
        String id = "video_now";
        return id+type+"_"+objId;
    }
}
