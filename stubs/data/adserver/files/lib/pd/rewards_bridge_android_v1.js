window.rewardsBridge = { hide: function () { RentavikNative.hide(); }, show: function () { RentavikNative.show(); } };
