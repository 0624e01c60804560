package net.cyveto.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import net.cyveto.AppTestCase;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.MessageItem;
import net.cyveto.wall.main.WallMainPresenter;
import net.cyveto.wall.main.WallMainView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WallMainPresenterTest extends AppTestCase {

    private WallMainPresenter presenter() {
        return new WallMainPresenter(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void parseDigitsKeepsOnlyTheDigits() {
        assertEquals(427, presenter().parseDigits("id-42x7"));
        assertEquals(12, presenter().parseDigits("https://board.example/threads/1x2"));
    }

    @Test(expected = NumberFormatException.class)
    public void parseDigitsRefusesTextWithoutDigits() {
        presenter().parseDigits("threads");
    }
}
