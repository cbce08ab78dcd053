/*
 * Prices a distance from a base cost, a free distance and a charge per step. NumberUtils.round is
 * applied with one rate and mode to the input distance and with another rate and mode to the
 * resulting price.
 */
package ru.calbeto.taxi.driver.app.order;

import ru.calbeto.taxi.driver.media.NumberUtils;

/**
 * Класс <b>TariffTier</b> - тариф,
 * который рассчитывает стоимость, исходя из 
 * пройденного расстояния.
 */
public class TariffTier {
        int freeDistance;
        double baseCost;
        double stepCost;
        int stepDistance;
        double rate;
        double maxRate;
        byte calcType;
        byte maxCalcType;
        
        public TariffTier( int freeDistance, double baseCost, double stepCost, int stepDistance, byte calcType, double rate, byte maxCalcType, double maxRate ) {
            this.freeDistance = freeDistance;
            this.baseCost = baseCost;
            this.stepCost = stepCost;
            this.stepDistance = stepDistance;
            this.rate = rate;
            this.maxRate = maxRate;
            this.calcType = calcType;
            this.maxCalcType = maxCalcType;
        }
        
        /**
         * Distances within 1e-5 of zero cost nothing. Otherwise the rounded distance beyond
         * freeDistance is charged in steps that may be fractional, since the division is done in
         * double. For example, with a rounded distance of 3500, freeDistance 1000, stepDistance
         * 500, stepCost 10 and baseCost 100, the price before the final rounding is 100 + 2500 /
         * 500 * 10 = 150. A distance inside the free part returns baseCost without the final
         * rounding.
         */
        public double calculatePrice( double p_dblDistance )
        {
            if( Math.abs( p_dblDistance ) < 1e-5 )
            {
                return 0.0;
            }
            
            double res
            = NumberUtils.round( p_dblDistance, rate, calcType );
            
            double dblExtra = baseCost;
            
            if( 0.0 < Math.max( 0.0, res - freeDistance ) )
            {
                dblExtra
                = ( dblExtra + Math.max( 0.0, res - freeDistance )
                        / stepDistance * stepCost );
                res = NumberUtils.round( dblExtra, maxRate, maxCalcType );
            }
            else
            {
                res = dblExtra;
            }
    
            return res;
        }
        
        public final int getFreeDistance() { return freeDistance; }
        public final double getBaseCost() { return baseCost; }
        public final double getStepCost() { return stepCost; }
        final double getRate() { return rate; }
        final byte getCalcType() { return calcType; }
    }
