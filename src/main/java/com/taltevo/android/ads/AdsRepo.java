package com.taltevo.android.ads;

import com.taltevo.android.router.Route;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.launchad.LaunchAdDTO;
import com.taltevo.rest.launchad.LaunchAdType;
import com.taltevo.rest.launchpad.ActionType;

/**
 * Result of Ads.get: the route to open and the ad type.
 */
public class AdsRepo {

    public Route route;
    public LaunchAdType adType;

    public AdsRepo(Route route, LaunchAdType adType) {
        this.route = route;
        this.adType = adType;
    }

    /**
     * Fixed sample DTOs. None sets timesPerDay or displayInterval, so Ads.get returns null for
     * them as stored. Without a duration, the timeout becomes 0.
     */
    public static LaunchAdDTO img(){
        LaunchAdDTO repo = new LaunchAdDTO();
        repo.setContentType(LaunchAdType.IMAGE.getCode());
        repo.setContentUrl("https://www.appvendor.example/web/index/images/left.jpg");
        repo.setContentUri("xxxxxxxxxx01");
        repo.setActionType(ActionType.OFFICIAL_URL.getCode());
        repo.setActionData("https://appvendor.example");
        repo.setSkipFlag(TrueOrFalseFlag.FALSE.getCode());
        return repo;
    }

    /**
     * Same as img, but skippable, with a duration of 6.
     */
    public static LaunchAdDTO imgSkip(){
        LaunchAdDTO repo = new LaunchAdDTO();
        repo.setContentType(LaunchAdType.IMAGE.getCode());
        repo.setContentUrl("https://www.appvendor.example/web/index/images/left.jpg");
        repo.setContentUri("xxxxxxxxxx01");
        repo.setActionType(ActionType.OFFICIAL_URL.getCode());
        repo.setActionData("https://appvendor.example");
        repo.setSkipFlag(TrueOrFalseFlag.TRUE.getCode());
        repo.setDurationTime(6);
        return repo;
    }

    public static LaunchAdDTO video(){
        LaunchAdDTO repo = new LaunchAdDTO();
        repo.setContentType(LaunchAdType.VIDEO.getCode());
        repo.setContentUrl("https://www.appvendor.example/web/index/images/left.jpg");
        repo.setContentUri("xxxxxxxxxx01");
        repo.setActionType(ActionType.OFFICIAL_URL.getCode());
        repo.setActionData("https://appvendor.example");
        repo.setSkipFlag(TrueOrFalseFlag.FALSE.getCode());
        repo.setDurationTime(10);
        return repo;
    }

    /**
     * Same as video, but skippable.
     */
    public static LaunchAdDTO videoSkip(){
        LaunchAdDTO repo = new LaunchAdDTO();
        repo.setContentType(LaunchAdType.VIDEO.getCode());
        repo.setContentUrl("https://www.appvendor.example/web/index/images/left.jpg");
        repo.setContentUri("xxxxxxxxxx01");
        repo.setActionType(ActionType.OFFICIAL_URL.getCode());
        repo.setActionData("https://appvendor.example");
        repo.setSkipFlag(TrueOrFalseFlag.TRUE.getCode());
        repo.setDurationTime(10);
        return repo;
    }
}
