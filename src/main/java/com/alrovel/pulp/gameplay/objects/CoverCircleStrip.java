/*
 * Holds the cover around one tile as a ring of 24 sectors of 15 degrees each, with sector 0
 * centred on angle 0. Each sector records a cover strength in AP, the cover that provides it, and
 * a threat status. Callers write sectors with setBit or setBitIfHigher, which wrap an index that
 * is one turn out of range. They read sectors by angle, which rounds to the nearest sector.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.math.IntVector2;

public class CoverCircleStrip {

    /**
     * Each type holds an AP value and counts of cardinal and diagonal sectors. Hit chance drops by
     * 20 per AP, so LargeCover at 3 AP gives 60.
     */
    public enum CoverType {
        None(0, 0, 0),
        SmallCover(1, 5, 3),
        MediumCover(2, 5, 3),
        LargeCover(3, 5, 3),
        Walls(10, 5, 3),
        NoVaultCover(2, 5, 3);

        private int apAmount;
        private final static int CHANCE_REDUCE_PER_AP = 20;
        private int cardinalSectorsNumber;
        private int diagonalSectorsNumber;

        CoverType(int apAmount, int cardinalSectorsNumber, int diagonalSectorsNumber) {
            this.apAmount = apAmount;
            this.cardinalSectorsNumber = cardinalSectorsNumber;
            this.diagonalSectorsNumber = diagonalSectorsNumber;
        }

        public int getApAmount() {
            return apAmount;
        }
        public int getCardinalSectorsNumber() {
            return cardinalSectorsNumber;
        }
        public int getDiagonalSectorsNumber() {
            return diagonalSectorsNumber;
        }

        public static int getHitChanceReduce(int apAmount) {
            return apAmount * CHANCE_REDUCE_PER_AP;
        }

        /**
         * Matches the type name ignoring case, so "largecover" gives 60. An unknown name gives 0,
         * the same as None.
         */
        public static int getHitChanceReduce(String coverTypeString) {
            for(CoverType coverType : CoverType.values()) {
                if(coverTypeString.equalsIgnoreCase(coverType.name())) {
                    return getHitChanceReduce(coverType.apAmount);
                }
            }

            return 0;
        }
    }

    public enum SectorStatus {
        None,
        AttackableThreat,
        NonAttackableThreat,
        TeamThreat,
        Aim
    }

    public static class CoverSector {
        public int amount;
        public SectorStatus status = SectorStatus.None;
        public Cover cover;
    }

    public static final int coverSectorNumber = 24;

    private CoverSector[] amounts;

    /**
     * Must equal 360 divided by coverSectorNumber for the angle lookup to cover the whole circle.
     */
    private float sectorAngle = 15;
    private float halfSectorAngle = sectorAngle / 2;

    private IntVector2 position;

    public CoverCircleStrip(IntVector2 pos) {
        amounts = new CoverSector[coverSectorNumber];
        position = pos;

        for(int i=0;i<coverSectorNumber;i++) {
            amounts[i] = new CoverSector();
            amounts[i].amount = CoverType.None.getApAmount();
        }
    }

    /**
     * Wrapping adds or subtracts one length only, so indices from -24 to 47 work: -1 maps to 23
     * and 24 maps to 0.
     */
    public void setBit(int index, int amount, Cover cover) {
        if(index < 0) {
            index += amounts.length;
        }
        if(index > amounts.length-1) {
            index -= amounts.length;
        }

        amounts[index].amount = amount;
        amounts[index].cover = cover;
    }

    /**
     * Keeps the stronger cover when several sources reach one sector. On a tie, the existing cover
     * stays.
     */
    public void setBitIfHigher(int index, int amount, Cover cover) {
        if(index < 0) {
            index += amounts.length;
        }
        if(index > amounts.length-1) {
            index -= amounts.length;
        }

        // if the current amounts are smaller than the new amount, replace them
        if(amounts[index].amount < amount) {
            amounts[index].amount = amount;
            amounts[index].cover = cover;
        }
    }


    public int getAmountAtAngle(int angle) {
        return amounts[getSectorIndexAtAngle(angle)].amount;
    }

    public int getSectorIndexAtAngle(int angle) {
        // At 37 degrees the remainder is 7, not above 7.5, so the sector is 2. At 38 it rounds up
        // to 3, and anything above 352.5 rolls over to 0. Expects angles from 0 up to under 360.
        int sector = (int)((float)angle / sectorAngle);
        float sectorRemainder = (float)angle % sectorAngle;
        if(sectorRemainder > halfSectorAngle) {
            sector++;
            if(sector > (amounts.length - 1)) {
                sector = 0;
            }
        }
        return sector;
    }

    public CoverSector getCoverSectorAtAngle(int angle) {
        return amounts[getSectorIndexAtAngle(angle)];
    }


    public float getSectorAngle() {
        return sectorAngle;
    }

    public CoverSector[] getSectors() {
        return amounts;
    }

    public IntVector2 getPosition(){
        return position;
    }

}
