/*
 * Tests of the rules behind the stations map, run on StationsMapViewModel, Station and the weather
 * helpers without the activity: the query URL, the parsing of the stations answer from
 * LocalServer, a weather request overtaken by a newer one, night by the sun, and the icon and
 * temperature text. load() can swap the "/script" handler for a given answer, so @After puts the
 * default StationsHandler back and resets server params, time shift and units.
 */
package yo.weather.ui.mp.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.host.ui.landscape.LandscapeOrganizerTest.waitFor;

import android.os.Looper;

import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.data.Resource;
import app.core.model.main.server.YoServer;
import app.core.model.main.weather.CurrentWeather;
import app.core.model.main.weather.WeatherFormatter;
import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.units.UnitManager;
import server.LocalServer;
import server.StationsHandler;
import yo.lib.gl.ui.weather.WeatherIcon;
import yo.lib.gl.ui.weather.WeatherIconPicker;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/** The rules under the stations map: the stations query, the parsing of the answer, night and the weather's icon and text. */
@RunWith(RobolectricTestRunner.class)
public class StationsRulesTest {
    @After
    public void tearDown() {
        // Re-registering the default handler undoes any answer that load() installed.
        LocalServer.register("/script", new StationsHandler());
        YoServer.INSTANCE.getParams().clear();
        TimeUtil.setTimeShift(0);
        UnitManager.setUnitSystem(null);
    }

    /**
     * A null answer keeps the registered handler; an empty one makes the handler return no
     * response; any other string is served as JSON. Polls up to 500 × 10 ms while loading and
     * returns the resource as it stands, which may still be loading.
     */
    private static Resource<List<Station>> load(String answer) throws InterruptedException {
        if (answer != null) {
            LocalServer.register("/script", request -> answer.isEmpty() ? null : LocalServer.Response.json(answer));
        }
        StationsMapViewModel model = new StationsMapViewModel();
        model.setArguments(StationsMapViewModel.Companion.createArguments(51.47, -1.75, "x"));
        model.loadStations();
        for (int i = 0; i < 500 && model.getStationsLiveData().getValue().isLoading(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return model.getStationsLiveData().getValue();
    }

    @Test
    public void theQueryNamesTheCoordinatesTheClientAndEachServerParameter() {
        YoServer.INSTANCE.getParams().put("a", "1");
        YoServer.INSTANCE.getParams().put("b", null);
        // Coordinates are trimmed: 40.70001 becomes "40.7" and −74.0 becomes "-74". A parameter
        // with a null value is added as a bare name, "b".
        assertEquals(YoServer.INSTANCE.getServerScriptUrl() + "?request=station_list&lat=40.7&lon=-74&output=json&format=2&cid="
                + YoServer.INSTANCE.getClientId() + "&a=1&b", StationsMapViewModel.Companion.buildStationsUrl(40.70001, -74.0));
    }

    @Test
    public void theAnswerGivesOneStationPerIdWithProviderAndKindAndErrorsWhenItHasNone() throws InterruptedException {
        // The default handler answers with a single station.
        List<Station> near = load(null).getData();
        assertEquals(1, near.size());
        assertEquals("London Heathrow", near.get(0).getName());
        assertEquals("GB", near.get(0).getCountry());

        List<Station> stations = load("{\"station\": [{\"id\": \"pws:A1\", \"name\": \"Garden\", \"type\": \"pws\"},"
                + " {\"id\": \"pws:A1\", \"name\": \"Again\"}, {\"id\": \"B2\", \"name\": \"B2\", \"type\": \"madis\", \"provider\": \"p\"},"
                + " {\"id\": \"metar:C3\", \"name\": \"CITY AIRPORT\", \"type\": \"metar\", \"distance\": 2.5}]}").getData();
        // Four entries give three stations because the repeated id "pws:A1" keeps only its first
        // entry, "Garden".
        assertEquals(3, stations.size());
        Station garden = stations.get(0);
        assertEquals("metar", garden.getProvider());
        // The comment is the id after its prefix, so "B2", which has no prefix, gets null.
        assertEquals("A1", garden.getComment());
        assertTrue(garden.isPremium());
        assertEquals("p", stations.get(1).getProvider());
        assertNull(stations.get(1).getComment());
        assertFalse(stations.get(1).isOfficial());
        Station city = stations.get(2);
        // "CITY AIRPORT" comes out as "City Airport", and the description joins the comment, the
        // kind and the distance in km.
        assertEquals("City Airport", city.getName());
        assertFalse(city.isPremium());
        assertEquals("C3, Official station, 2.5 km", city.getDescription());

        // An answer without a "station" key and an answer with no response are both errors.
        assertTrue(load("{\"stations\": []}").isError());
        assertTrue(load("").isError());
    }

    @Test
    public void aStationChosenWhileTheLastOnesWeatherLoadsGetsItsOwnWeather() throws InterruptedException {
        LocationInfoCollection.put(new LocationInfo("2459115", new EarthPosition(40.7128, -74.006)));
        StationsMapViewModel model = new StationsMapViewModel();
        model.setArguments(StationsMapViewModel.Companion.createArguments(40.7128, -74.006, "2459115"));
        model.loadStations();
        waitFor(() -> model.getStationsLiveData().getValue().isSuccess());
        model.selectStation("metar:KNYC");
        model.requestWeather();
        model.selectStation("metar:KTEB");
        model.requestWeather();
        waitFor(() -> model.getWeatherLiveData().getValue() != null && !model.getWeatherLiveData().getValue().isLoading());
        // The KNYC request is overtaken by the KTEB one, so the final resource must be KTEB's
        // failure, not KNYC's success.
        assertTrue("Teterboro's weather fails, not New York's shown for it", model.getWeatherLiveData().getValue().isError());
    }

    @Test
    public void nightIsTheSunBelowTheStationsHorizonAndPicksTheNightIcons() {
        Station station = new Station("s", "S", "metar", null);
        station.setLatitude(40.7);
        station.setLongitude(-74.0);
        // 16:00Z is about local noon at longitude −74 in June, and 04:00Z is about local midnight,
        // so the sun is up in the first case and down in the second.
        TimeUtil.setTimeShift(Instant.parse("2024-06-21T16:00:00Z").toEpochMilli() - System.currentTimeMillis());
        assertFalse(station.isNight());
        TimeUtil.setTimeShift(Instant.parse("2024-06-21T04:00:00Z").toEpochMilli() - System.currentTimeMillis());
        assertTrue(station.isNight());

        CurrentWeather weather = new CurrentWeather();
        weather.setClouds("clear");
        WeatherIconPicker picker = new WeatherIconPicker();
        assertEquals(WeatherIcon.CLEAR, picker.pickForDayTime(weather, false));
        // Clear skies pick CLEAR by day and CLEAR_NIGHT at night, but snow wins over night and
        // picks SNOW.
        assertEquals(WeatherIcon.CLEAR_NIGHT, picker.pickForDayTime(weather, true));
        weather.setPrecipitation("snow");
        assertEquals(WeatherIcon.SNOW, picker.pickForDayTime(weather, true));

        // With no temperature set, the formatter returns null.
        assertNull(WeatherFormatter.formatTemperature(weather, true));
        weather.setTemperature(-3.6f);
        UnitManager.setUnitSystem("metric");
        assertEquals("-4°C", WeatherFormatter.formatTemperature(weather, true));
        UnitManager.setUnitSystem("us");
        // −3.6 °C is 25.52 °F, which rounds to 26. The boolean argument controls the unit: with
        // true the metric reading is "-4°C", with false the US one has no unit.
        assertEquals("26°", WeatherFormatter.formatTemperature(weather, false));
    }
}
