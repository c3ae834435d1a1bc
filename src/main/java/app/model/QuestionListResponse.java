/*
 * Gson model for a list of questions under res; each Question pairs a question title, content and
 * write date string with answer content and a reply count.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuestionListResponse extends BaseResponse {

    @SerializedName("res")
    public List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }

    public class Question implements Serializable {

        @SerializedName("question_title")
        public String questionTitle;
        @SerializedName("question_content")
        public String questionContent;
        @SerializedName("question_wdate")
        public String questionWdate;
        @SerializedName("answer_content")
        public String answerContent;
        /**
         * replyCount is a primitive int and reads as 0 when the key is missing, whereas the string
         * fields read as null.
         */
        @SerializedName("reply_count")
        public int replyCount;

        public String getAnswerContent() {
            return answerContent;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public String getQuestionContent() {
            return questionContent;
        }

        public String getQuestionWdate() {
            return questionWdate;
        }

        public String getQuestionTitle() {
            return questionTitle;
        }
    }
}
