// Stand-in for the ad SDK core (shark.sdk): the native-ad reply as the SDK maps it from JSON
// (bean properties: {"templeteId", "ads": [{"adsInfoId", "adsStrategyId", "resources": [...]}]}).
package shark.sdk.utils;

import java.util.ArrayList;
import java.util.List;

import shark.sdk.scenes.NativeSdkSceneAdapter;

public final class ViewDateUtil {
    private ViewDateUtil() {
    }

    public static class RespContent {
        private String templeteId;
        private List<ResAds> ads = new ArrayList<>();

        public String getTempleteId() {
            return templeteId;
        }

        public void setTempleteId(String templeteId) {
            this.templeteId = templeteId;
        }

        public List<ResAds> getAds() {
            return ads;
        }

        public void setAds(List<ResAds> ads) {
            this.ads = ads;
        }
    }

    public static class ResAds {
        private String adsInfoId;
        private String adsStrategyId;
        private List<NativeSdkSceneAdapter.Res> resources = new ArrayList<>();

        public String getAdsInfoId() {
            return adsInfoId;
        }

        public void setAdsInfoId(String adsInfoId) {
            this.adsInfoId = adsInfoId;
        }

        public String getAdsStrategyId() {
            return adsStrategyId;
        }

        public void setAdsStrategyId(String adsStrategyId) {
            this.adsStrategyId = adsStrategyId;
        }

        public List<NativeSdkSceneAdapter.Res> getResources() {
            return resources;
        }

        public void setResources(List<NativeSdkSceneAdapter.Res> resources) {
            this.resources = resources;
        }
    }
}
