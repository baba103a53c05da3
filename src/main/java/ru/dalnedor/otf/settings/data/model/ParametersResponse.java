/*
 * Holds the app parameters the server sends: feature switches, delivery and pickup modes, time
 * settings, payment types, delivery zones and start items. The fields are public and filled from
 * the reply. The lists start empty rather than null, and the working hours start as the whole day,
 * so these values hold whenever nothing overwrites them.
 */
package ru.dalnedor.otf.settings.data.model;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.ApiResponse;
import ru.dalnedor.otf.core.model.DeliveryZone;
import ru.dalnedor.otf.core.model.PaymentType;
import ru.dalnedor.otf.core.model.Product;

/** The app's parameters: which features are on, delivery and pickup modes, working hours. */
public class ParametersResponse extends ApiResponse<Object> {
    public boolean profileEnabled;
    public boolean authEnabled;
    public boolean registrationRequired;
    public boolean authorizationRequired;
    public boolean bonusesEnabled;
    public boolean cityByLocation;
    public boolean cutleryReminder;
    public boolean giftEnabled;
    public boolean orderReminder;
    public boolean orderWithoutConfirmation;
    public boolean progressBar;
    public boolean promoDisabled;
    public boolean startItemsEnabled;
    public boolean addressCleanup;
    /**
     * The order tests switch this off so a submit goes through at any hour. With it on, a time
     * outside workStart to workEnd makes the order screen ask before sending.
     */
    public boolean workTimeCheck;
    /** 0: delivery and pickup, 1: delivery only, 2: pickup only. */
    public int deliveryMode;
    public int deliveryTypeMode;
    /** 0: no time, 1: time, 2 and 3: date. */
    public int deliveryTimeMode;
    public int pickupTimeMode;
    /**
     * Caps bonus spending as a percent of the order. The order tests read a slider maximum of 194
     * from 970, which is 20%, and set it to 100 so bonuses can cover everything.
     */
    public int maxBonusPercent;
    public int nearestDeliveryMinutes = 60;
    public int nearestPickupMinutes = 30;
    public String workStart = "00:00";
    public String workEnd = "23:59";
    public String closedMessage = "";
    public String deliveryMapUrl;
    public String pickupMapUrl;
    public String emptyBasketImageUrl = "";
    public List<PaymentType> paymentTypes = new ArrayList<>();
    public List<DeliveryZone> deliveryZones = new ArrayList<>();
    public List<Product> startItems = new ArrayList<>();
}
