package com.alrovel.pulp.gameplay.logic.buffs;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.teo.TurnExpiringObject;

/**
 * This class represent the ones that do granular application of an effect, the
 * different BuffEffect should apply their effect to an object
 */
public class Buff<T> extends TurnExpiringObject {

	/**
	 * Each constant carries a string id separate from its enum name.
	 */
	public enum GameplayBuffs {
		Suppress("Suppress"),
		LowProfile("Low Profile"),
		HunkerDown("Hunker Down"),
		Bleed("Bleed"),
		DecayCorpse("Decay Corpse"),
		KO("KO"),
		SporeBearerSticky("Sticky"),
		Ambushed("Ambushed"),
		Bait("Bait"),
		CripplingShot("Crippling Shot"),
		HealingShot("Healing Shot"),
		MoraleBoost("Morale Boost"),
		Parry("Parry"),
		ReactionShot("Reaction Shot"),
		Vanish("Vanish");
		
		private String id;
		
		private GameplayBuffs(String id) {
			this.id = id;
		}
		
		public String getId() {
			return id;
		}
		
	}
	
	public enum BuffType {
		/**
		 * Temporary buffs have their effects ceased on deactivation.
		 */
		Permanent, // effects are not ceased on deactivation
		Temporary
	}

	/**
	 * Whether a buff helps or harms its actor, so buffs can be cancelled by kind.
	 */
	public enum BuffClassification {
		Negative,
		Neutral,
		Positive
	}

	private BuffType type;
	private BuffClassification classification = BuffClassification.Neutral;
	private Array<BuffEffect<T>> effects = new Array<BuffEffect<T>>();
	private T actor;
	private String name;

	/**
	 * Effects must be added with addBuffEffect before activate(), or applyAll will not reach them.
	 */
	public Buff(T object, Turn owner, String name, BuffType type, int duration) {
		super(duration, owner);
		this.actor = object;
		this.type = type;
		this.duration = duration;
		this.name = name;
	}

	public Buff(T object, Turn owner, String name, BuffType type, BuffClassification classification, int duration) {
		this(object, owner, name, type, duration);
		this.classification = classification;
	}

	public void addBuffEffect(BuffEffect<T> be) {
		effects.add(be);
	}

	@Override
	public void activate() {
		applyAll();
	}

	/**
	 * Note: this only ceases the effect if its a temporary
	 */
	@Override
	public void deactivate() {
		// A permanent buff keeps its effects after expiry.
		if (type == BuffType.Temporary)
			ceaseAll();
	}

	/**
	 * Cancel reaches every effect whatever the buff type, unlike deactivate.
	 */
	public void cancel() {
		cancelAll();
	}

	/**
	 * Effects are applied in the order they were added.
	 */
	protected void applyAll() {
		for (int i = 0; i < effects.size; i++) {
			BuffEffect<T> be = effects.get(i);
			be.apply(actor);
		}
	}

	protected void ceaseAll() {
		for (int i = 0; i < effects.size; i++) {
			BuffEffect<T> be = effects.get(i);
			be.cease(actor);
		}
	}

	protected void cancelAll() {
		for (int i = 0; i < effects.size; i++) {
			BuffEffect<T> be = effects.get(i);
			be.cancel(actor);
		}
	}

	public T getActor() {
		return actor;
	}

	public String getName() {
		return name;
	}

	public BuffClassification getClassification() {
		return classification;
	}
}
