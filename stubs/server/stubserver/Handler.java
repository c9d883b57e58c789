// Part of the local replacement server that stands in for the app's backend and Google's Places
// web service for runs and tests here. One route's work: the returned object is sent as JSON.
package stubserver;

public interface Handler {
    Object handle(Req r) throws Exception;
}
