/*
 * Builds storage identifiers, e.g. video_now2_15 for type 2, object 15.
 */
package app.video.storage;

public class VideoIdGenerator {
    public static String buildVideoId(int type,int objId){
        return "video_now"+type+"_"+objId;
    }
}
