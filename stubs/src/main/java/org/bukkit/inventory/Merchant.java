// Stand-in for the Paper server API, not the real server (see README): one who trades.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {

    /** A copy of the trades. */
    List<MerchantRecipe> getRecipes();

    void setRecipes(List<MerchantRecipe> recipes);
}
