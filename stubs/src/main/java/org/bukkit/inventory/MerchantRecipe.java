// Stand-in for the Paper server API, not the real server (see README): a trade: ingredients for a result.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe {

    private final ItemStack result;
    private int uses;
    private final int maxUses, villagerExperience;
    private final boolean experienceReward;
    private final float priceMultiplier;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward,
                          int villagerExperience, float priceMultiplier) {
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.experienceReward = experienceReward;
        this.villagerExperience = villagerExperience;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getResult() { return result; }

    public int getUses() { return uses; }

    public void setUses(int uses) { this.uses = uses; }

    public int getMaxUses() { return maxUses; }

    public boolean hasExperienceReward() { return experienceReward; }

    public int getVillagerExperience() { return villagerExperience; }

    public float getPriceMultiplier() { return priceMultiplier; }

    public List<ItemStack> getIngredients() { return new ArrayList<>(ingredients); }

    /**
     * This stub puts no limit on ingredients, unlike Bukkit, which throws when a third one is
     * added.
     */
    public void addIngredient(ItemStack item) { ingredients.add(item.clone()); }

    @Override
    public String toString() { return ingredients + " -> " + result; }
}
