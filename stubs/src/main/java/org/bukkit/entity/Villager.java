// Stand-in for the Paper server API, not the real server (see README): a villager, a merchant holding its trades.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

public class Villager extends Entity implements Merchant {

    private List<MerchantRecipe> recipes;

    public Villager(List<MerchantRecipe> recipes) {
        super(UUID.randomUUID());
        this.recipes = new ArrayList<>(recipes);
    }

    @Override
    public List<MerchantRecipe> getRecipes() { return new ArrayList<>(recipes); }

    @Override
    public void setRecipes(List<MerchantRecipe> recipes) { this.recipes = new ArrayList<>(recipes); }
}
