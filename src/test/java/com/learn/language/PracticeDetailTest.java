package com.learn.language;

import static com.learn.language.PracticeDetail1Test.choose;
import static com.learn.language.PracticeDetail1Test.start;
import static org.junit.Assert.assertEquals;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.language.learnczech.R;
import com.learn.language.customview.ChoiceQuestionView;
import com.learn.language.dto.DetailDTO;

import app.database.TestDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PracticeDetailTest {

    @Test
    public void opensAListeningQuestionAndCountsARightAnswer() throws Exception {
        List<DetailDTO> words = TestDb.open(RuntimeEnvironment.getApplication()).getDetailsBySubIds("1,2");
        PracticeDetail screen = start(PracticeDetail.class, 1, words);
        assertEquals(ChoiceQuestionView.class, screen.findViewById(R.id.listening).getClass());
        choose(screen, words, true);
        assertEquals(1, ((LinearProgressIndicator) screen.findViewById(R.id.progressBar2)).getProgress());
    }
}
