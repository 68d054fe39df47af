/*
 * Checks that the 17 languages from AppManager each match a key carrying only their product id,
 * through both List.indexOf and HashSet.contains, and that no two of them share a flag drawable.
 */
package com.dravalin.vbookz_pdf.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravalin.vbookz_pdf.data.model.Language;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppManagerTest {
    @Test
    public void eachLanguageIsFoundByItsProductIdAloneAndHasItsOwnFlag() {
        List<Language> all = AppManager.getLanguages();
        Set<Language> hashed = new HashSet<>(all);
        Set<Integer> flags = new HashSet<>();
        assertEquals(17, all.size());
        for (int i = 0; i < all.size(); i++) {
            // Every field except the product id is blank or zero, so a match at index i shows that
            // equals and hashCode depend on the product id alone.
            Language key = new Language("", "", "", all.get(i).getProductId(), "", "", 0, 0, "", "");
            assertEquals(all.get(i).getProductId(), i, all.indexOf(key));
            assertTrue(hashed.contains(key));
            flags.add(all.get(i).getFlagResourceId());
        }
        assertEquals(17, hashed.size());
        // Seventeen distinct flag resource ids means no two languages share a flag.
        assertEquals(17, flags.size());
    }
}
