// Stand-in for Cobblemon 1.7's MoveTemplate: a move's data (name, type, category, power, accuracy (-1: never misses),
// PP, priority, target, crit ratio (1: the base rate), chances of its added effects) and its texts.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class MoveTemplate {
    private final String name;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power;
    private final double accuracy;
    private final int pp;
    private final int priority;
    private final MoveTarget target;
    private final double critRatio;
    private final Double[] effectChances;

    public MoveTemplate(String name, ElementalType elementalType, DamageCategory damageCategory, double power,
                        double accuracy, int pp, int priority, MoveTarget target, double critRatio, Double[] effectChances) {
        this.name = name;
        this.elementalType = elementalType;
        this.damageCategory = damageCategory;
        this.power = power;
        this.accuracy = accuracy;
        this.pp = pp;
        this.priority = priority;
        this.target = target;
        this.critRatio = critRatio;
        this.effectChances = effectChances;
    }

    public String getName() {
        return name;
    }

    public class_5250 getDisplayName() {
        return class_2561.method_43471("cobblemon.move." + name);
    }

    public class_5250 getDescription() {
        return class_2561.method_43471("cobblemon.move." + name + ".desc");
    }

    public ElementalType getElementalType() {
        return elementalType;
    }

    public DamageCategory getDamageCategory() {
        return damageCategory;
    }

    public double getPower() {
        return power;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public int getPp() {
        return pp;
    }

    public int getPriority() {
        return priority;
    }

    public MoveTarget getTarget() {
        return target;
    }

    public double getCritRatio() {
        return critRatio;
    }

    public Double[] getEffectChances() {
        return effectChances;
    }
}
