/*
 * Holds a list of exam questions with their choices, example and added pictures, and the user's
 * answer, added text and voice data, plus client-side fields that record answer state. All nested
 * levels implement Serializable, and AnswerBean does so through BaseBean, so the whole list can be
 * passed by Java serialization.
 */
package com.wx.elekta.bean.doctor;

import com.wx.elekta.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerBean extends BaseBean {

    public String code;
    public DataEntity data;
    public String text;
    public String title;
    public String type;


    public static class DataEntity implements Serializable {
        /**
         * Null until filled; each entry is one question with its own choices and answer data.
         */
        public List<QuestionListEntity> questionList;

        public static class QuestionListEntity implements Serializable {
            public List<ChoiceItemsEntity> choiceItems;
            public String examId;
            /**
             * The element type is left open, so entries must be cast to a known type before use.
             */
            public List<?> examplePic;
            public List<QuestionAdditionaPicsEntity> questionAdditionaPics;
            public String questionId;
            public String userExamId;
            public String userId;
            public String userQuestionAdditionalPicTime;
            public String userQuestionAdditionalText;
            public String userQuestionAdditionalTextTime;
            public String userQuestionAdditionalVoiceDir;
            public String userQuestionAdditionalVoiceTime;
            public String userQuestionAdditionalVoiceUrl;
            /**
             * The answer is one string; nothing here keeps it in step with CurrentPostion or
             * moreAnswerQusetions, so callers must update them together.
             */
            public String userQuestionAnswer;
            public String userQuestionAnswerUpdateDate;
            public String userQuestionAnswerlCreateDate;
            public String userQuestionExampleContent;
            public String userQuestionId;
            public String userQuestionMultiChoice;
            public String userQuestionNo;
            public String userQuestionStatus;
            public String userQuestionTitle;
            public String userQuestionType;

            //回答的状态 回答为 0 和未作答 -1
            public int CurrentPostion=-1;


            //保存自定义的类型的答案  注意自定义格式Key^Value  并用Key =Value 的方式保存在集合中
            //例如 pic 下 的格式 key=VALue^Value2 value为保存的文件名
            public List<String> moreAnswerQusetions=new ArrayList<>();

            /**
             * Each added picture carries its own id, directory, URL and dates as text, and points
             * back to its question through userQuestionId.
             */
            public static class QuestionAdditionaPicsEntity implements Serializable {
                public String questionAddPicCreateDate;
                public String questionAddPicDir;
                public String questionAddPicId;
                public String questionAddPicUpdateDate;
                public String questionAddPicUrl;
                public String userQuestionId;
            }

            /**
             * Besides the choice data, each item carries a click flag that starts false for every
             * new object and travels with it when serialized.
             */
            public static class ChoiceItemsEntity implements Serializable {
                public String questionChoiceCreateDate;
                public String questionChoiceId;
                public String questionChoiceItem;
                public String questionChoiceItemName;
                public String questionChoicePicUrl;
                public String questionChoiceUpdateDate;
                public String questionId;
                //点击为true 未点击为false
                public boolean isClick=false;
            }
        }
    }
}
