/*
 * Declares the backend's Retrofit endpoints. Each method maps to a GET or POST on a path relative
 * to the base URL set in ApiClient. Every argument is sent as a URL query parameter, including on
 * the POST calls, none of which declares a body. Each returns a Call whose JSON Gson converts into
 * the named model type. Calls made through the service from ApiClient.getApi pass through
 * ApiInterceptor, which adds headers and checks result codes.
 */
package app.api;

import app.model.AuthResponse;
import app.model.BaseResponse;
import app.model.BoardListResponse;
import app.model.CalendarResponse;
import app.model.ContactResponse;
import app.model.DetailResponse;
import app.model.HormoneResponse;
import app.model.IvfInfoResponse;
import app.model.MagazineListResponse;
import app.model.MapListResponse;
import app.model.MediaListResponse;
import app.model.ProfileListResponse;
import app.model.QuestionListResponse;
import app.model.RotationResponse;
import app.model.VideoListResponse;
import app.model.WaitingResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ApiService {
    /**
     * The wire names differ from the Java names: birthDate is sent as patients_num,
     * hospitalSequence as branch_seq, and deviceToken as mobile_push_key.
     */
    @POST("authentication/user")
    Call<BaseResponse> registerPatient(@Query("patients_name") String fullName,
                                      @Query("patients_num") String birthDate,
                                      @Query("patients_phone_num") String phoneNumber,
                                      @Query("branch_seq") long hospitalSequence,
                                      @Query("patients_auth_num") long verificationCode,
                                      @Query("mobile_type") int deviceType,
                                      @Query("mobile_push_key") String deviceToken,
                                      @Query("recommend_name") String referrerName);

    /**
     * Both the id and the password travel in the query string of the URL, because this POST
     * carries no body.
     */
    @POST("authentication/webUser")
    Call<BaseResponse> loginWebUser(@Query("user_id") String webUserId,
                                   @Query("user_password") String webUserPassword);

    /**
     * Identifies the user by name, birth date and branch. The name goes out as user_name here,
     * while registerPatient sends the same full name as patients_name.
     */
    @POST("usersession/login")
    Call<ContactResponse> login(@Query("user_name") String fullName,
                               @Query("patients_num") String birthDate,
                               @Query("branch_seq") long hospitalSequence,
                               @Query("mobile_push_key") String deviceToken,
                               @Query("mobile_type") int deviceType);

    /**
     * With a leading slash, Retrofit resolves this path from the host root rather than from any
     * path in the base URL. The current base URL has no path, so both resolve to the same place.
     */
    @GET("/authentication/userNumber")
    Call<AuthResponse> getUserNumber(@Query("patients_phone_num") String phoneNumber,
                                    @Query("patients_num") String birthDate,
                                    @Query("branch_seq") long hospitalSequence,
                                    @Query("patients_name") String patientName);

    @GET("checkAppVersion")
    Call<BaseResponse> checkAppVersion();

    /**
     * type and page are passed exactly as given. Nothing here fixes whether pages start at 0 or 1.
     */
    @GET("notice/getList")
    Call<BoardListResponse> getNoticeList(@Query("type") int noticeType, @Query("page") int page);

    /**
     * month_of_year is a String, so its format is whatever the caller builds.
     */
    @GET("calendar/getMyCalendarList")
    Call<CalendarResponse> getMyCalendarList(@Query("month_of_year") String yearMonth);

    @POST("calendar/setMyCalendar")
    Call<BaseResponse> setMyCalendar(@Query("date") String date,
                                    @Query("type") int type,
                                    @Query("content") String text);

    /**
     * A GET that deletes data. type is a String here, while setMyCalendar sends type as an int.
     */
    @GET("calendar/deleteMyCalendarType")
    Call<BaseResponse> deleteCalendarType(@Query("date") String date,
                                        @Query("type") String type
    );

    @GET("calendar/getMyCalendarHistory")
    Call<RotationResponse> getMyCalendarHistory();

    @POST("calendar/setPeriodStart")
    Call<BaseResponse> setPeriodStart(@Query("date") String date);

    /**
     * The date is sent as end_date, while setPeriodStart sends its date as date.
     */
    @POST("calendar/setPeriodEnd")
    Call<BaseResponse> setPeriodEnd(@Query("end_date") String date);

    /**
     * The list call returns MediaListResponse, while getMagazineInfo below returns
     * MagazineListResponse for the same type.
     */
    @GET("/pocketmagazine/getList")
    Call<MediaListResponse> getMagazineList(@Query("type") int type);

    @GET("/pocketmagazine/getInfo")
    Call<MagazineListResponse> getMagazineInfo(@Query("type") int type, @Query("seq") long seq);

    @GET("pocketivf/getInfo")
    Call<IvfInfoResponse> getIvfInfo(@Query("branch_seq") long branchSeq, @Query("patients_num") String patientsNum, @Query("patients_name") String patientsName);

    @POST("consult/getDoctorList")
    Call<MapListResponse> getDoctorList();

    /**
     * The doctor is identified by a sequence passed as a String, not as the long that other calls
     * use for sequences.
     */
    @POST("consult/setQuestion")
    Call<BaseResponse> postQuestion(@Query("doctor") String doctorSequence,
                        @Query("title") String title,
                        @Query("content") String content,
                        @Query("type") int type);

    @POST("consult/getList")
    Call<QuestionListResponse> getConsultList(@Query("page") int page);

    @POST("pockettherapy/getList")
    Call<VideoListResponse> getPocketTherapyList(@Query("type") int type);

    @POST("pockettherapy/setLog")
    Call<BaseResponse> setTherapyLog(@Query("therapy_seq") long seq, @Query("type") int type);

    /**
     * Sends the same three identifying parameters as getIvfInfo, under the same wire names.
     */
    @POST("pockettest/getResult")
    Call<HormoneResponse> getTestResult(@Query("branch_seq") long branch_seq,
                                               @Query("patients_num") String patients_num,
                                               @Query("patients_name") String patients_name);

    @GET("branch/getDoctorList")
    Call<ProfileListResponse> getBranchDoctorList(@Query("branch_seq") long branchSequence);

    @GET("branch/getInfo")
    Call<DetailResponse> getBranchInfo(@Query("branch_seq") long branchSequence);

    /**
     * Takes no arguments, so only the headers and cookies added by the client go with this
     * request.
     */
    @GET("did/getWaitNumber")
    Call<WaitingResponse> getWaitNumber();
}
