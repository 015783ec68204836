package com.github.ralmelia.parser.merge.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.ralmelia.parser.merge.session.SearchEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveAccountTest {
    // The account keeps its fields through its JSON form; save() writes to SearchEngine.getCacheFile(), which the
    // hidden file name makes the storage directory itself, so a new engine reads back an empty account.
    @Test
    public void theAccountSurvivesItsJsonButNotTheHiddenFileName() {
        DriveAccount account = DriveAccount.parse("not json");
        account.setUsername("me");
        account.setPassword("pw");
        account.setExpiresAt(42L);
        DriveAccount back = DriveAccount.parse(account.toString());
        assertEquals("me", back.getUsername());
        assertEquals(42L, back.getExpiresAt());
        assertEquals(account.getCredentialHash(), back.getCredentialHash());
        account.save();
        assertTrue(SearchEngine.getCacheFile().isDirectory());
        assertEquals("", new SearchEngine().getDriveConfig().getUsername());
    }
}
