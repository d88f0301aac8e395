/*
 * Builds and maintains an SQLCipher-encrypted SQLite database named QUpEncrypt.db at schema
 * version 5500. openDatabase opens it with a passphrase, and the library then calls onCreate on a
 * new file or onUpgrade or onDowngrade when the stored version differs. The twenty-two tables fall
 * into two groups: sixteen are dropped and recreated empty on any version change, while User,
 * LocationTrack, LocationTrackOTW, trackBooks, trackLocation and device survive with their rows
 * and are passed through createDeviceTable. clearSettings and clearAllTables empty tables without
 * touching the schema.
 */
package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EncryptedDbHelper extends SQLiteOpenHelper {

    static {
        // Creates and discards a Companion; that class has nothing but constructors, so this has
        // no other effect.
        new Companion(null);
    }

    public EncryptedDbHelper(Context context) {
        // The library compares 5500 with the version stored in the file: a lower stored version
        // leads to onUpgrade, a higher one to onDowngrade. The null cursor factory selects the
        // default cursors.
        super(context, "QUpEncrypt.db", null,5500);
        // The check can only run after super, because Java requires the super call to come first.
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final void clearSettings(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // A where clause of "1" is true for every row, so each call empties its table while the
        // table itself remains.
        db.delete("UserSetting", "1", null);
        db.delete("FleetSetting", "1", null);
    }

    /**
     * Creates all twenty-two tables. The first six use IF NOT EXISTS and are skipped when present,
     * so they keep their rows across version changes; the rest use plain CREATE TABLE, which
     * throws if the table exists, so on an existing file dropTables must run first. SQLite derives
     * affinity from the type names, so LONG gets NUMERIC affinity and DOUBLE gets REAL.
     */
    public final void createTables(SQLiteDatabase db) {
        // The User column list comes from UserDao, so a change there alters both this table and
        // the list createDeviceTable passes for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS User ("+ UserDao.INSTANCE.getColumns() + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS LocationTrack (trackingBookId TEXT,provider TEXT,trackingLocationLat DOUBLE,trackingLocationLon DOUBLE, accuracy DOUBLE, altitude DOUBLE, time LONG, timeReal LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS LocationTrackOTW (trackingBookIdOTW TEXT, trackingLocationLatOTW DOUBLE, trackingLocationLonOTW DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS trackBooks (books TEXT, status TEXT, location TEXT, time LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS trackLocation (isInChina LONG, lat DOUBLE, lng DOUBLE,provider TEXT,accuracy DOUBLE,altitude DOUBLE,time LONG)");
        // ringtone is the only column in any table here with a default, 1, which applies to rows
        // inserted without it. This column list must stay identical to the one createDeviceTable
        // passes for device.
        db.execSQL("CREATE TABLE IF NOT EXISTS device (Queue_index INTEGER,urlDispatch TEXT, server_name TEXT, server_image TEXT,remided INTEGER, app_rv_rm TEXT, fleetId TEXT,  server_sign_up_new TEXT, server_sign_up TEXT, expiredToken LONG, expire LONG, userName TEXT, phone_number TEXT, country TEXT,is_config_change INTEGER, isActive INTEGER, termModel TEXT,FCountry TEXT,signUpModule TEXT,fleetToken TEXT,FCountryCode TEXT,guideNum INTEGER,client_secret TEXT,tokenMapProvider TEXT, p_setting INTEGER, showSignUpLink INTEGER,notifyMarket INTEGER,card_ID TEXT,server_report TEXT, zones TEXT, bookOffTime TEXT, tokenResponse TEXT,expiredAccessToken LONG,SOSNumber TEXT, notifyStatus INTEGER,p_reg_by INTEGER,toggle_password INTEGER, p_verify INTEGER,swStatus INTEGER,reset_config INTEGER,autoRegister INTEGER,ringtone INTEGER DEFAULT 1,server_menu_api TEXT,server_sign_up_completed TEXT,server_location TEXT,globalZones TEXT,queue_range INTEGER)");
        // From here on, no table uses IF NOT EXISTS, and each one also appears in dropTables; a
        // table added here but not there makes onUpgrade throw on an existing file.
        db.execSQL("CREATE TABLE Banner(applyTo TEXT,banners TEXT)");
        // BookReservation below copies this table's column names with WHERE 0, which is false for
        // every row, so it starts empty. It must be created after Book, and columns added here
        // reach it only when it is recreated.
        db.execSQL("CREATE TABLE Book(bookId TEXT,requestId TEXT,remainingAmount DOUBLE,fleetId TEXT,psgFleetId TEXT,isArrived TEXT,arriving TEXT,first_name TEXT,preMode TEXT,pickUpTime TEXT,duration LONG,time_update_duration LONG,receivedTime LONG,canceled INTEGER,rank INTEGER,tripId TEXT,paymentType INTEGER,typeRate INTEGER,vehicleType TEXT,note TEXT,offerInterval TEXT,p_address TEXT,p_address_detail TEXT,p_zone_id TEXT,p_lat DOUBLE,totalWithoutPromo DOUBLE,basicFare DOUBLE,estimate DOUBLE,etaDistance DOUBLE,dispatchRideSharing INTEGER,p_lng DOUBLE,p_zip_code TEXT,p_timezone TEXT,psgName TEXT,psgPhone TEXT,psgVoip TEXT,currencyISO TEXT,hourly INTEGER,tip DOUBLE,type INTEGER,typeMode INTEGER,pricingType INTEGER,luggageNumber TEXT,paxNumber TEXT,psgAvatar TEXT,status TEXT,packageRateName TEXT,isAssignedJob TEXT,bookFrom TEXT,isStartTrip TEXT,reservation TEXT,airline TEXT,flightNumber TEXT,isDispatchImmediate TEXT,departuretime LONG,arrivaltime LONG,creditInfo TEXT,d_address TEXT,d_address_detail TEXT,d_lat DOUBLE,d_lng DOUBLE,durationCountdownNoshow INTEGER,d_zip_code TEXT,psgUserId TEXT,ident TEXT,extraDestination TEXT,distance DOUBLE,h_address TEXT,h_lat DOUBLE,h_lng DOUBLE,h_zip_code TEXT,h_city TEXT,faFlightId TEXT,etaFare TEXT,isShortTrip INTEGER,shareTimeout INTEGER,shareLocationLat DOUBLE,goods_photo TEXT,recipient_photo TEXT,shareLocationLng DOUBLE,shareLocation INTEGER, pickUpOrder INTEGER,dropOffOrder INTEGER,superHelper INTEGER,instructions TEXT,promoCustomerType TEXT,delivery_info TEXT,isShowNavigate INTEGER,arrived LONG,service_active INTEGER,additional_services TEXT,latPickUp DOUBLE,lonPickUp DOUBLE,promoValue TEXT,is_airline INTEGER,jobType TEXT,showFare INTEGER, grossEarning DOUBLE, createdTime TEXT, droppedOffTime TEXT, bookType INTEGER,puPoints TEXT, doPoints TEXT, isMultiPoints TEXT, streetSharing TEXT, estimateMarket TEXT, distanceMarket TEXT, vehicleTypeAppDisplayName TEXT, isUsingApp TEXT)");
        // the reservations the trips page lists, apart from the current bookings (BookingDao)
        db.execSQL("CREATE TABLE BookReservation AS SELECT * FROM Book WHERE 0");
        db.execSQL("CREATE TABLE Message(bookId TEXT,messageID TEXT,translated INTEGER,translatedMessage TEXT,m_firstName TEXT,M_lastName TEXT,M_senderAppType TEXT,message TEXT,isSender INTEGER,m_status INTEGER,time TEXT)");
        db.execSQL("CREATE TABLE FleetInfo(fleetId TEXT,name TEXT,unitDistance TEXT,accept TEXT,driverAppAlert DOUBLE,staticKeyQUp TEXT,phone TEXT,maskedPhoneNumber TEXT,licensePlate TEXT,format24Hour TEXT,staticKey TEXT,multiGateway TEXT,rounding TEXT,forceOpen TEXT,carHailing TEXT,referralDomain TEXT,hardwareMeter TEXT,standInQueue TEXT,editAvatar TEXT,multipleOptions INTEGER,A_value INTEGER,forceOpenValue INTEGER,contactLessChange INTEGER,allowCreateBookingEstimateGtBalance INTEGER,maxDispatchDistance DOUBLE,SMSMarketing TEXT,referralModel TEXT,referralInfoModel TEXT,referralActive TEXT,A_isLimited TEXT,googleAddress INTEGER,switchMap INTEGER,showEnterCard TEXT,driverSettlement TEXT,googleKey TEXT,generalSetting TEXT,minimumByCurrencies TEXT,warningByCurrencies TEXT,maxTransferByCurrencies TEXT,SOSDefault TEXT,heatMap TEXT,noShow TEXT,paymentLimit TEXT,founderFundSetting TEXT,UrlFounderFund TEXT,maximumBookAhead INTEGER,cashExcessFlow TEXT,documentMenu TEXT,drvRating INTEGER,banking_setting TEXT,cash_wallet_setting TEXT,cancelWOD TEXT,drvCallPaxBookConfirmReservation TEXT,voip TEXT,faceMaskAuth TEXT,playbackSetting TEXT,aboutSetting TEXT,enableTransactionFee TEXT,logo TEXT,website TEXT,localNotify TEXT,enableDriverDeduc TEXT,default_screen TEXT,marketplace_fleet INTEGER,showPromo INTEGER,intercityActive INTEGER,transportActive INTEGER,delivery_fleet INTEGER,referralEnable INTEGER, eventSetting TEXT,translation_setting TEXT,appShortcuts TEXT,food_fleet INTEGER, mart_fleet INTEGER,allowDrvTopupPaxViaCreditWallet INTEGER, serviceTypes TEXT,fleet_emailsupport TEXT, FLEET_supportSocial TEXT, dispatchingScreenMode INTEGER, tollFeePayTo INTEGER, airportPayTo INTEGER, meetDriverPayTo INTEGER, showFare INTEGER, drvApp TEXT, limitDistanceArrived TEXT, allowanceByCurrencies TEXT, additionalFees INTEGER)");
        db.execSQL("CREATE TABLE PaymentMethod(P_type TEXT,P_gateway TEXT,p_support_methods TEXT,chargeExtraType TEXT,chargeExtraAmount DOUBLE,p_require_email INTEGER,p_require_name INTEGER,p_zipCode INTEGER,P_isActive INTEGER,p_drvApp INTEGER, p_iconUrl TEXT, p_useCheckoutPage INTEGER)");
        db.execSQL("CREATE TABLE Currencies(C_symbol TEXT,C_iso TEXT)");
        db.execSQL("CREATE TABLE CurrenciesFleet(C_symbol_fleet TEXT,C_iso_fleet TEXT)");
        db.execSQL("CREATE TABLE CurrenciesCompleted(C_symbol TEXT,C_iso TEXT)");
        db.execSQL("CREATE TABLE Operation(queueInfo TEXT,TIME_ZONE TEXT, STATUS INTEGER, LIKED INTEGER, DISLIKED INTEGER,V_TYPE TEXT, V_VEHICLE_ID TEXT, V_PLATE_NUMBER TEXT, V_HW_METER TEXT, s_shiftId TEXT,s_name TEXT, s_full INTEGER, s_Mon TEXT, s_Tue TEXT, s_Wed TEXT, s_Thu TEXT, s_Fri TEXT,evpExpiryDate TEXT, evpNumber TEXT, s_Sat TEXT, s_Sun TEXT, rating TEXT,queueId TEXT, joined_queue TEXT, position TEXT,time LONG, time_update_duration LONG, V_VEHICLE_NUMBER TEXT, marketplace TEXT)");
        db.execSQL("CREATE TABLE Vehicle(ty TEXT,di TEXT,hidePaymentMethod TEXT, hideDesRV TEXT,travelMode TEXT, carHailing TEXT,maxPassengers INTEGER, etaBeforeAccept TEXT, etaAfterAccept TEXT, marketplace TEXT, intercity TEXT,hideDesOD TEXT, hp TEXT, delivery TEXT, bNb TEXT, bLb TEXT, food TEXT, mart TEXT, hideFareDuringStreetHailing TEXT, hideFareInSoftwareChauffeur TEXT, showSoftwareMeter TEXT, viewOtherScreenWhileOnJob TEXT,showNavigationLineOnMap TEXT, streetSharing TEXT, streetHailingName TEXT, streetSharingName TEXT, actualFare TEXT)");
        db.execSQL("CREATE TABLE VehiclePlate(vp_id TEXT, vp_plate_number TEXT, vp_type TEXT, VP_VEHICLE_NUMBER TEXT)");
        // FleetSetting and UserSetting are the two tables that clearSettings empties.
        db.execSQL("CREATE TABLE FleetSetting(fleetId TEXT,vehicleType INTEGER,fareFlat INTEGER,fleetFare INTEGER,fleetInfo INTEGER,fareLocation INTEGER,fareNormal INTEGER)");
        db.execSQL("CREATE TABLE UserSetting(userInfo INTEGER,operation INTEGER,maskedPhoneNumber INTEGER,version TEXT,inbox INTEGER,inboxExpire LONG)");
        db.execSQL("CREATE TABLE Receipt(bookId TEXT,completedTime TEXT,total DOUBLE,distanceTour DOUBLE,fleetServiceFee DOUBLE,serviceFee DOUBLE,dynamicSurcharge DOUBLE,fare DOUBLE,tip DOUBLE,taxValue DOUBLE,techFeeType TEXT,techFeeValue DOUBLE,airportSurcharge DOUBLE,rushHour DOUBLE,totalCharged DOUBLE,heavyTraffic DOUBLE,partnerCommissionType TEXT,partnerCommissionValue DOUBLE,promoCode TEXT,carTypeService TEXT,couponType TEXT,promoAmount DOUBLE,authAmount DOUBLE,couponValue DOUBLE,paidBy TEXT,bookFrom TEXT, TEXT,createdTime TEXT,customerName TEXT,customerFirstName TEXT,customerLastName TEXT,receiptComment TEXT,token TEXT,paymentStatus TEXT,transactionStatus TEXT,creditInfo TEXT,pickup TEXT,destination TEXT,exDestination TEXT,currencyISO TEXT,paymentType INTEGER,airportActive INTEGER,taxActive INTEGER,bookingFeeActive INTEGER,heavyTrafficActive INTEGER,isHeavyTraffic INTEGER,travellerSignature INTEGER,rating INTEGER,trackingLog INTEGER,subTotal DOUBLE,tax DOUBLE,techFee DOUBLE,addOnPrice DOUBLE,editBasicFare INTEGER,editTip INTEGER,editOtherFees INTEGER,otherFeeDetail TEXT,typeBooking TEXT,pricingType INTEGER,otherFeeActive INTEGER,otherFee DOUBLE,shortTripChanged INTEGER,isPending INTEGER,rushHourActive INTEGER,minimum DOUBLE,psgEmail TEXT,approvalCode TEXT,techFeeActive INTEGER,meetDriverActive INTEGER,isMinimum INTEGER,tollFeeLimitActive INTEGER,otherFeeLimitActive INTEGER,tollFeeLimit DOUBLE,otherFeeLimit DOUBLE,surchargeParam DOUBLE,meetDriverFee DOUBLE,tipActive INTEGER,bookingFee DOUBLE,taxFee DOUBLE,tipFee DOUBLE,remainingAmount DOUBLE,actualFare INTEGER,canceller TEXT,paxAvatar TEXT,surchargeFee DOUBLE,surchargeType TEXT,editTax INTEGER,addNote INTEGER,otherFeesDetails TEXT,tollFeeActive INTEGER,tollFee DOUBLE,qrImage TEXT,qrName TEXT,promoCustomerType TEXT, bookingNotes TEXT, itemValue DOUBLE,maximumPromoValue DOUBLE,totalOrder DOUBLE,basicFareEdit TEXT,airportFeeEdit TEXT,meetDriverFeeEdit TEXT,rushHourFeeEdit TEXT,techFeeEdit TEXT,bookingFeeEdit TEXT,taxEdit TEXT,tipEdit TEXT,otherFeesEdit TEXT,promoAmountEdit TEXT,tollFeeEdit TEXT,serviceFeeEdit TEXT,grossEarning TEXT,additionalServices TEXT,markupDifference TEXT,paxWalletBalance TEXT,creditTransactionFeeAmount DOUBLE,creditTransactionFeePercent DOUBLE,driverBalance DOUBLE, fleetServices TEXT, serviceActive INTEGER)");
        db.execSQL("CREATE TABLE Trip(tripType TEXT,routeNumber INTEGER,status INTEGER,estimate TEXT,realTrip TEXT,tripId TEXT,driverId TEXT,routeFromZoneName TEXT,routeToZoneName TEXT,pickupTime TEXT,routeFromZoneId TEXT,routeToZoneId TEXT,route TEXT,startTime TEXT,seats INTEGER,luggage INTEGER,bookedSeats INTEGER,requiredSeats INTEGER,availableSeats INTEGER,availableLuggage INTEGER,currencyISO TEXT,bookings TEXT,timezone TEXT)");
    }

    /**
     * Drops exactly the sixteen tables that createTables makes without IF NOT EXISTS, in the same
     * order, and leaves the other six, device included, with their data. IF EXISTS lets it run on
     * a file that lacks some of these tables.
     */
    public final void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Banner");
        db.execSQL("DROP TABLE IF EXISTS Book");
        db.execSQL("DROP TABLE IF EXISTS BookReservation");
        db.execSQL("DROP TABLE IF EXISTS Message");
        db.execSQL("DROP TABLE IF EXISTS FleetInfo");
        db.execSQL("DROP TABLE IF EXISTS PaymentMethod");
        db.execSQL("DROP TABLE IF EXISTS Currencies");
        db.execSQL("DROP TABLE IF EXISTS CurrenciesFleet");
        db.execSQL("DROP TABLE IF EXISTS CurrenciesCompleted");
        db.execSQL("DROP TABLE IF EXISTS Operation");
        db.execSQL("DROP TABLE IF EXISTS Vehicle");
        db.execSQL("DROP TABLE IF EXISTS VehiclePlate");
        db.execSQL("DROP TABLE IF EXISTS FleetSetting");
        db.execSQL("DROP TABLE IF EXISTS UserSetting");
        db.execSQL("DROP TABLE IF EXISTS Receipt");
        db.execSQL("DROP TABLE IF EXISTS Trip");

    }

    /**
     * Empties twenty-one tables, every table but device; the schema and stored version stay the
     * same. The deletes do not run in a transaction, so an exception partway leaves the earlier
     * tables already emptied.
     */
    public final void clearAllTables() {
        // On the first open this call may run onCreate or onUpgrade before any delete happens.
        SQLiteDatabase db = openDatabase();
        db.delete("FleetSetting", "1", null);
        db.delete("UserSetting", "1", null);
        db.delete("User", "1", null);
        db.delete("LocationTrack", "1", null);
        db.delete("LocationTrackOTW", "1", null);
        db.delete("trackBooks", "1", null);
        db.delete("trackLocation", "1", null);
        db.delete("Banner", "1", null);
        db.delete("Book", "1", null);
        db.delete("BookReservation", "1", null);
        db.delete("Message", "1", null);
        db.delete("FleetInfo", "1", null);
        db.delete("PaymentMethod", "1", null);
        db.delete("Currencies", "1", null);
        db.delete("CurrenciesFleet", "1", null);
        db.delete("CurrenciesCompleted", "1", null);
        db.delete("Operation", "1", null);
        db.delete("Vehicle", "1", null);
        db.delete("VehiclePlate", "1", null);
        db.delete("Receipt", "1", null);
        db.delete("Trip", "1", null);
    }

    public final SQLiteDatabase openDatabase() {
        // With a passphrase, getWritableDatabase opens or creates the file using that passphrase
        // as its key; on a first open, or when the stored version differs from 5500, the create,
        // upgrade or downgrade callback runs inside this call.
        SQLiteDatabase database = getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        // Throws if the library returned null; the string is only the message for that failure.
        Intrinsics.checkNotNullExpressionValue(database, "getWritableDatabase(BuildConfig.ept)");
        return database;
    }

    /**
     * Covers all six tables that dropTables keeps: each is passed to DbColumnHelper.ensureColumns
     * with the same column list createTables uses for it. onUpgrade and onDowngrade call it after
     * createTables, so every table named here already exists by then.
     */
    public final void createDeviceTable(SQLiteDatabase sqLiteDatabase) {
        DbColumnHelper.ensureColumns(sqLiteDatabase, "User", UserDao.INSTANCE.getColumns());
        DbColumnHelper.ensureColumns(sqLiteDatabase, "LocationTrack", "trackingBookId TEXT,provider TEXT,trackingLocationLat DOUBLE,trackingLocationLon DOUBLE, accuracy DOUBLE, altitude DOUBLE, time LONG, timeReal LONG");
        DbColumnHelper.ensureColumns(sqLiteDatabase, "LocationTrackOTW", "trackingBookIdOTW TEXT, trackingLocationLatOTW DOUBLE, trackingLocationLonOTW DOUBLE");
        DbColumnHelper.ensureColumns(sqLiteDatabase, "trackBooks", "books TEXT, status TEXT, location TEXT, time LONG");
        DbColumnHelper.ensureColumns(sqLiteDatabase, "trackLocation", "isInChina LONG, lat DOUBLE, lng DOUBLE,provider TEXT,accuracy DOUBLE,altitude DOUBLE,time LONG");
        // The concatenated pieces join into the same text as the device definition in
        // createTables, including the double space before server_sign_up_new; keep the two in step
        // when adding columns.
        DbColumnHelper.ensureColumns(sqLiteDatabase, "device", "Queue_index INTEGER,urlDispatch TEXT, server_name TEXT, server_image TEXT,remided INTEGER, app_rv_rm TEXT, fleetId TEXT, " + " server_sign_up_new TEXT, server_sign_up TEXT, expiredToken LONG, expire LONG, userName TEXT, phone_number TEXT, country TEXT," + "is_config_change INTEGER, isActive INTEGER, termModel TEXT,FCountry TEXT,signUpModule TEXT,fleetToken TEXT,FCountryCode TEXT," + "guideNum INTEGER,client_secret TEXT,tokenMapProvider TEXT, p_setting INTEGER, showSignUpLink INTEGER," + "notifyMarket INTEGER,card_ID TEXT,server_report TEXT, zones TEXT, bookOffTime TEXT, tokenResponse TEXT,expiredAccessToken LONG," + "SOSNumber TEXT, notifyStatus INTEGER,p_reg_by INTEGER,toggle_password INTEGER, p_verify INTEGER,swStatus INTEGER," + "reset_config INTEGER,autoRegister INTEGER,ringtone INTEGER DEFAULT 1,server_menu_api TEXT,server_sign_up_completed TEXT," + "server_location TEXT," + "globalZones TEXT,queue_range INTEGER");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // A new file gets every table with its full column list, so createDeviceTable is not
        // needed on this path.
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Dropping must come first, because createTables would throw on the sixteen tables it
        // creates without IF NOT EXISTS.
        dropTables(db);
        createTables(db);
        // Comes after createTables so that the six kept tables, which may date from an older
        // schema, are passed along with the current column lists.
        createDeviceTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        dropTables(db);
        createTables(db);
        createDeviceTable(db);
    }

    /**
     * Holds no state; the DefaultConstructorMarker constructor ignores its argument and calls the
     * no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
