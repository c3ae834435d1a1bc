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
import app.model.TherapyListResponse;
import app.model.WaitingResponse;

import n.c_2;
import app.network.annotations.d_2;
import app.network.annotations.j_2;
import app.network.annotations.o_2;

/**
 * The quoted names are what the server receives. Renaming a Java parameter changes nothing on the
 * wire, but editing a quoted name does.
 */
public interface ApiService {
    /**
     * The birth date goes under "patients_num" here, as in login and getUserNumber. "mobile_type"
     * is also set to "1" on every request by ApiInterceptor.
     */
    @j_2("authentication/user")
    c_2<BaseResponse> registerPatient(@o_2("patients_name") String fullName,
                                      @o_2("patients_num") String birthDate,
                                      @o_2("patients_phone_num") String phoneNumber,
                                      @o_2("branch_seq") long hospitalSequence,
                                      @o_2("patients_auth_num") long verificationCode,
                                      @o_2("mobile_type") int deviceType,
                                      @o_2("mobile_push_key") String deviceToken,
                                      @o_2("recommend_name") String referrerName);

    @j_2("authentication/webUser")
    c_2<BaseResponse> loginWebUser(@o_2("user_id") String webUserId,
                                   @o_2("user_password") String webUserPassword);

    /**
     * Here the name is sent as "user_name", while the other calls use "patients_name".
     */
    @j_2("usersession/login")
    c_2<ContactResponse> login(@o_2("user_name") String fullName,
                               @o_2("patients_num") String birthDate,
                               @o_2("branch_seq") long hospitalSequence,
                               @o_2("mobile_push_key") String deviceToken,
                               @o_2("mobile_type") int deviceType);

    @d_2("/authentication/userNumber")
    c_2<AuthResponse> getUserNumber(@o_2("patients_phone_num") String phoneNumber,
                                    @o_2("patients_num") String birthDate,
                                    @o_2("branch_seq") long hospitalSequence,
                                    @o_2("patients_name") String patientName);

    @d_2("checkAppVersion")
    c_2<BaseResponse> checkAppVersion();

    @d_2("notice/getList")
    c_2<BoardListResponse> getNoticeList(@o_2("type") int noticeType, @o_2("page") int page);

    @d_2("calendar/getMyCalendarList")
    c_2<CalendarResponse> getMyCalendarList(@o_2("month_of_year") String yearMonth);

    @j_2("calendar/setMyCalendar")
    c_2<BaseResponse> setMyCalendar(@o_2("date") String date,
                                    @o_2("type") int type,
                                    @o_2("content") String text);

    /**
     * Here type is a String, although setMyCalendar sends it as an int.
     */
    @d_2("calendar/deleteMyCalendarType")
    c_2<BaseResponse> deleteCalendarType(@o_2("date") String date,
                                        @o_2("type") String type
    );

    @d_2("calendar/getMyCalendarHistory")
    c_2<RotationResponse> getMyCalendarHistory();

    @j_2("calendar/setPeriodStart")
    c_2<BaseResponse> setPeriodStart(@o_2("date") String date);

    /**
     * Unlike setPeriodStart, the date goes under "end_date".
     */
    @j_2("calendar/setPeriodEnd")
    c_2<BaseResponse> setPeriodEnd(@o_2("end_date") String date);

    @d_2("/pocketmagazine/getList")
    c_2<MediaListResponse> getMagazineList(@o_2("type") int type);

    @d_2("/pocketmagazine/getInfo")
    c_2<MagazineListResponse> getMagazineInfo(@o_2("type") int type, @o_2("seq") long seq);

    /**
     * The patient is identified in the request itself by branch_seq, patients_num and
     * patients_name, the same as in getTestResult.
     */
    @d_2("pocketivf/getInfo")
    c_2<IvfInfoResponse> getIvfInfo(@o_2("branch_seq") long branchSeq, @o_2("patients_num") String patientsNum, @o_2("patients_name") String patientsName);

    @j_2("consult/getDoctorList")
    c_2<MapListResponse> getDoctorList();

    /**
     * The doctor sequence goes as a String, while branch sequences elsewhere are long.
     */
    @j_2("consult/setQuestion")
    c_2<BaseResponse> postQuestion(@o_2("doctor") String doctorSequence,
                        @o_2("title") String title,
                        @o_2("content") String content,
                        @o_2("type") int type);

    @j_2("consult/getList")
    c_2<QuestionListResponse> getConsultList(@o_2("page") int page);

    @j_2("pockettherapy/getList")
    c_2<TherapyListResponse> getPocketTherapyList(@o_2("type") int type);

    @j_2("pockettherapy/setLog")
    c_2<BaseResponse> setTherapyLog(@o_2("therapy_seq") long seq, @o_2("type") int type);

    @j_2("pockettest/getResult")
    c_2<HormoneResponse> getTestResult(@o_2("branch_seq") long branch_seq,
                                               @o_2("patients_num") String patients_num,
                                               @o_2("patients_name") String patients_name);

    @d_2("branch/getDoctorList")
    c_2<ProfileListResponse> getBranchDoctorList(@o_2("branch_seq") long branchSequence);

    @d_2("branch/getInfo")
    c_2<DetailResponse> getBranchInfo(@o_2("branch_seq") long branchSequence);

    @d_2("did/getWaitNumber")
    c_2<WaitingResponse> getWaitNumber();
}
