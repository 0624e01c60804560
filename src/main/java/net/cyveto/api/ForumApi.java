/*
 * Declares the forum's HTTP calls for Retrofit: every method posts to the single api.php endpoint,
 * and the action query parameter picks the operation. Most bodies are form-url-encoded fields,
 * while the two attachment uploads send multipart parts instead. Every method except login and
 * register sends visitor_id and token, and the listing calls add limit and page for paging.
 * Replies are mapped to model classes in the forum package, except for several calls that hand
 * back the raw ResponseBody for the caller to read.
 */
package net.cyveto.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import net.cyveto.forum.ActionResponse;
import net.cyveto.forum.AttachmentResponse;
import net.cyveto.forum.ConversationCreateResponse;
import net.cyveto.forum.ConversationReplyResponse;
import net.cyveto.forum.ConversationResponse;
import net.cyveto.forum.CreateThreadResponse;
import net.cyveto.forum.ForumViewResponse;
import net.cyveto.forum.LikeResponse;
import net.cyveto.forum.LikeResponse2;
import net.cyveto.forum.LoginResponse;
import net.cyveto.forum.StatusResponse;
import net.cyveto.forum.ThreadResponse;
import net.cyveto.forum.UserProfileResponse;
import net.cyveto.forum.WallResponse;

/**
 * Retrofit builds the implementation from these annotations and resolves each relative api.php
 * path against the base URL the Retrofit instance was given. A returned Call sends nothing until
 * it is executed or enqueued, and each Call runs only once.
 */
public interface ForumApi {

    /**
     * Username and password travel as form fields in the POST body, not in the URL; only the
     * action selector sits in the query string.
     */
    @FormUrlEncoded
    @POST("api.php?action=login")
    Call<LoginResponse> login(@Field("username") String username,
                              @Field("password") String password);

    /**
     * Every field is a String, including the three date-of-birth parts, so the caller formats day,
     * month and year itself; the reply is read only for its numeric status.
     */
    @FormUrlEncoded
    @POST("api.php?action=register")
    Call<StatusResponse> register(@Field("username") String username,
                                  @Field("email") String email,
                                  @Field("password") String password,
                                  @Field("gender") String gender,
                                  @Field("location") String location,
                                  @Field("dob_day") String dob_day,
                                  @Field("dob_month") String dob_month,
                                  @Field("dob_year") String dob_year);

    /**
     * The reply comes back as a raw ResponseBody, which the caller has to read or close so the
     * underlying connection is released.
     */
    @FormUrlEncoded
    @POST("api.php?action=logout")
    Call<ResponseBody> logout(@Field("visitor_id") int visitor_id,
                              @Field("token") String token);

    /**
     * limit and page are passed through unchanged as paging fields, and the list stays a raw body
     * instead of being mapped to a model.
     */
    @FormUrlEncoded
    @POST("api.php?action=conversation-list")
    Call<ResponseBody> conversationList(@Field("visitor_id") int visitor_id,
                                        @Field("token") String token,
                                        @Field("limit") int limit,
                                        @Field("page") int page);

    /**
     * Uses the same paging fields as conversationList plus conversation_id to pick one
     * conversation, and this reply is mapped to ConversationResponse.
     */
    @FormUrlEncoded
    @POST("api.php?action=conversation-view")
    Call<ConversationResponse> conversationView(@Field("visitor_id") int visitor_id,
                                                @Field("token") String token,
                                                @Field("conversation_id") int conversation_id,
                                                @Field("limit") int limit,
                                                @Field("page") int page);

    /**
     * recipients is a single form field, so several recipients have to be joined into one string
     * before the call.
     */
    @FormUrlEncoded
    @POST("api.php?action=conversation-create")
    Call<ConversationCreateResponse> conversationCreate(@Field("visitor_id") int visitor_id,
                                                        @Field("token") String token,
                                                        @Field("recipients") String recipients,
                                                        @Field("title") String title,
                                                        @Field("message") String message);

    /**
     * Posts one message into the conversation given by conversation_id, with no paging fields
     * sent.
     */
    @FormUrlEncoded
    @POST("api.php?action=conversation-reply")
    Call<ConversationReplyResponse> conversationReply(@Field("visitor_id") int visitor_id,
                                                      @Field("token") String token,
                                                      @Field("conversation_id") int conversation_id,
                                                      @Field("message") String message);

    /**
     * Alerts use the same limit and page pair as the conversation list and also return an unparsed
     * body.
     */
    @FormUrlEncoded
    @POST("api.php?action=alert-list")
    Call<ResponseBody> alertList(@Field("visitor_id") int visitor_id,
                                 @Field("token") String token,
                                 @Field("limit") int limit,
                                 @Field("page") int page);

    /**
     * Sends both visitor_id and user_id next to the token, with no paging, and the reply is left
     * raw.
     */
    @FormUrlEncoded
    @POST("api.php?action=forums")
    Call<ResponseBody> forums(@Field("visitor_id") int visitor_id,
                              @Field("user_id") int user_id,
                              @Field("token") String token);

    /**
     * The mapped reply carries child forums, one page of ThreadItem entries and total_threads,
     * from which a page count follows: for example, 45 threads at limit 20 give 3 pages.
     */
    @FormUrlEncoded
    @POST("api.php?action=forum-view")
    Call<ForumViewResponse> forumView(@Field("visitor_id") int visitor_id,
                                      @Field("user_id") int user_id,
                                      @Field("forum_id") int forum_id,
                                      @Field("token") String token,
                                      @Field("limit") int limit,
                                      @Field("page") int page);


    /**
     * Sends user_id together with visitor_id and token; UserProfileResponse maps only the follow
     * counts, avatar and username.
     */
    @FormUrlEncoded
    @POST("api.php?action=user")
    Call<UserProfileResponse> user(@Field("visitor_id") int visitor_id,
                                   @Field("user_id") int user_id,
                                   @Field("token") String token);


    /**
     * Fetches one page for thread_id, mapped to ThreadResponse, with limit and page placed after
     * the token.
     */
    @FormUrlEncoded
    @POST("api.php?action=thread-view")
    Call<ThreadResponse> threadView(@Field("visitor_id") int visitor_id,
                                    @Field("thread_id") int thread_id,
                                    @Field("token") String token,
                                    @Field("limit") int limit,
                                    @Field("page") int page);


    /**
     * Unlike threadView, it takes a limit but no page field, though both map to ThreadResponse.
     */
    @FormUrlEncoded
    @POST("api.php?action=thread-unread")
    Call<ThreadResponse> threadUnread(@Field("visitor_id") int visitor_id,
                                      @Field("thread_id") int thread_id,
                                      @Field("token") String token,
                                      @Field("limit") int limit);

    /**
     * recent and search_id are plain int fields beside the paging pair, and the reply stays a raw
     * body.
     */
    @FormUrlEncoded
    @POST("api.php?action=recent-posts")
    Call<ResponseBody> recentPosts(@Field("visitor_id") int visitor_id,
                                   @Field("token") String token,
                                   @Field("recent") int recent,
                                   @Field("search_id") int search_id,
                                   @Field("limit") int limit,
                                   @Field("page") int page);


    /**
     * The caller must wrap each scalar in a RequestBody, and the file goes as the unnamed
     * MultipartBody.Part, whose form name and filename come from how that part was built. The
     * bracketed name content_data[node_id] is sent literally as the part name.
     */
    @Multipart
    @POST("api.php?action=attachment-upload")
    Call<AttachmentResponse> uploadNodeAttachment(@Part("visitor_id") RequestBody visitor_id,
                                                  @Part("token") RequestBody token,
                                                  @Part("content_data[node_id]") RequestBody node_id,
                                                  @Part("content_type") RequestBody content_type,
                                                  @Part("hash") RequestBody hash,
                                                  @Part("filename") RequestBody filename,
                                                  @Part MultipartBody.Part body);

    /**
     * Uses the same action and parts as uploadNodeAttachment, except that the context part is
     * content_data[thread_id].
     */
    @Multipart
    @POST("api.php?action=attachment-upload")
    Call<AttachmentResponse> uploadThreadAttachment(@Part("visitor_id") RequestBody visitor_id,
                                                    @Part("token") RequestBody token,
                                                    @Part("content_data[thread_id]") RequestBody thread_id,
                                                    @Part("content_type") RequestBody content_type,
                                                    @Part("hash") RequestBody hash,
                                                    @Part("filename") RequestBody filename,
                                                    @Part MultipartBody.Part body);

    /**
     * attachment_hash and tags are single string fields passed as given, and the reply maps to
     * CreateThreadResponse.
     */
    @FormUrlEncoded
    @POST("api.php?action=thread-create")
    Call<CreateThreadResponse> threadCreate(@Field("visitor_id") int visitor_id,
                                            @Field("user_id") int user_id,
                                            @Field("token") String token,
                                            @Field("forum_id") int forum_id,
                                            @Field("title") String title,
                                            @Field("message") String message,
                                            @Field("attachment_hash") String attachment_hash,
                                            @Field("tags") String tags);

    /**
     * Parameter order differs from threadCreate, with message before thread_id; each value is
     * still sent under its annotated name, and the reply is a generic ActionResponse.
     */
    @FormUrlEncoded
    @POST("api.php?action=thread-reply")
    Call<ActionResponse> threadReply(@Field("visitor_id") int visitor_id,
                                     @Field("user_id") int user_id,
                                     @Field("token") String token,
                                     @Field("message") String message,
                                     @Field("thread_id") int thread_id,
                                     @Field("attachment_hash") String attachment_hash);

    /**
     * Here paging comes before the token, and the reply's data array becomes the WallPost list in
     * WallResponse.
     */
    @FormUrlEncoded
    @POST("api.php?action=wall")
    Call<WallResponse> wall(@Field("visitor_id") int visitor_id,
                            @Field("user_id") int user_id,
                            @Field("limit") int limit,
                            @Field("page") int page,
                            @Field("token") String token);

    /**
     * Sends message with user_id, visitor_id and token, and gets back a generic ActionResponse.
     */
    @FormUrlEncoded
    @POST("api.php?action=wall-create-post")
    Call<ActionResponse> wallCreatePost(@Field("visitor_id") int visitor_id,
                                        @Field("user_id") int user_id,
                                        @Field("token") String token,
                                        @Field("message") String message);

    /**
     * Viewing a wall post with paging is mapped to LikeResponse, the same type used by the reply
     * and like calls below.
     */
    @FormUrlEncoded
    @POST("api.php?action=wall-view-post")
    Call<LikeResponse> wallViewPost(@Field("visitor_id") int visitor_id,
                                    @Field("user_id") int user_id,
                                    @Field("token") String token,
                                    @Field("profile_post_id") int profile_post_id,
                                    @Field("limit") int limit,
                                    @Field("page") int page);

    /**
     * Sends message under profile_post_id, and the reply is again parsed as LikeResponse.
     */
    @FormUrlEncoded
    @POST("api.php?action=wall-reply-post")
    Call<LikeResponse> wallReplyPost(@Field("visitor_id") int visitor_id,
                                     @Field("user_id") int user_id,
                                     @Field("token") String token,
                                     @Field("profile_post_id") int profile_post_id,
                                     @Field("message") String message);

    /**
     * Needs only profile_post_id beyond the shared fields, with no message or paging sent.
     */
    @FormUrlEncoded
    @POST("api.php?action=wall-like-post")
    Call<LikeResponse> wallLikePost(@Field("visitor_id") int visitor_id,
                                    @Field("user_id") int user_id,
                                    @Field("token") String token,
                                    @Field("profile_post_id") int profile_post_id);

    /**
     * A comment is identified by both profile_post_id and profile_post_comment_id, and unlike the
     * post like, the reply stays a raw body.
     */
    @FormUrlEncoded
    @POST("api.php?action=wall-like-comment")
    Call<ResponseBody> wallLikeComment(@Field("visitor_id") int visitor_id,
                                       @Field("user_id") int user_id,
                                       @Field("token") String token,
                                       @Field("profile_post_id") int profile_post_id,
                                       @Field("profile_post_comment_id") int profile_post_comment_id);

    /**
     * Likes a forum post by post_id and maps the reply to LikeResponse2, a type separate from the
     * wall-like reply.
     */
    @FormUrlEncoded
    @POST("api.php?action=post-like")
    Call<LikeResponse2> postLike(@Field("visitor_id") int visitor_id,
                                 @Field("user_id") int user_id,
                                 @Field("token") String token,
                                 @Field("post_id") int post_id);


    /**
     * Sends device_id as a string with visitor_id and token but no user_id, and the reply is a
     * generic ActionResponse.
     */
    @FormUrlEncoded
    @POST("api.php?action=add-android-device")
    Call<ActionResponse> addAndroidDevice(@Field("visitor_id") int visitor_id,
                                          @Field("token") String token,
                                          @Field("device_id") String device_id);




}
